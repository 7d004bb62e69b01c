/*
 * Supplies a fixed four-corner screen quad and matching texture coordinates: getTextureCoords
 * picks one of four tables by rotation, copies it, and mirrors s and/or t on the copy, so the
 * shared tables never change.
 */
package com.zaltatro.game.showguys.utils.rotation;

/**
 * Vertex and texture coordinates of a full-screen quad (triangle strip) and their rotated forms.
 */
public class GlGeometry {

    /**
     * Clip-space corners ordered bottom-left, bottom-right, top-left, top-right, so a four-vertex
     * triangle strip covers the whole screen.
     */
    public static final float[] CUBE_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };

    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    /**
     * Texture coordinates for the rotation, then mirrored horizontally and/or vertically.
     */
    public static float[] getTextureCoords(Rotation2 rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (rotation) {
            case ROTATION_90:
                coords = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                coords = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                coords = TEXTURE_ROTATED_270;
                break;
            default:
                coords = TEXTURE_COORDS;
        }
        // Example: ROTATION_180 with flipHorizontal turns the first pair (1,1) into (0,1); working
        // on the clone keeps that change out of the static table.
        float[] result = coords.clone();
        // Steps by two because each vertex holds one pair: s sits at even indexes, t at odd ones.
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = 1.0f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1.0f - result[i + 1];
            }
        }
        return result;
    }
}
