/*
 * Builds GLES 2.0 objects on the current context. loadProgram compiles both shaders through
 * loadShader, links them, and reports any failure as 0. createTexture makes a linear-filtered,
 * edge-clamped external texture. loadTexture either creates and fills a 2D texture or overwrites
 * the pixels of an existing one. Each texture call leaves the texture it touched bound.
 */
package com.zaltatro.game.showguys.utils.rotation;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * GLES 2.0 helpers: shader programs and textures. They need a current GL context.
 */
public class GlUtils {

    /**
     * Returns the linked program, or 0 when a shader does not compile or the program does not link.
     */
    public static int loadProgram(String vertexShader, String fragmentShader) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        // Either shader failing ends here with 0; loadShader has already deleted the one that
        // failed to compile.
        if (vs == 0 || fs == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Once attached, the shaders are only flagged for deletion, and GL frees them when the
        // program holding them goes. So this runs whether or not the link succeeded.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile failure deletes the shader and returns 0, which is the value loadProgram tests
        // for.
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * An external (OES) texture for a SurfaceTexture; -1 when none could be made.
     */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Name 0 is never a valid texture, so a 0 from glGenTextures is mapped to -1, the same
        // "none" value that loadTexture uses.
        if (textures[0] == 0) {
            return -1;
        }
        // External OES textures take no mipmaps, so only linear min/mag filtering and
        // clamp-to-edge wrapping are set.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Uploads RGBA pixels into texture usedId, or into a new 2D texture when usedId is -1.
     */
    public static int loadTexture(IntBuffer data, int width, int height, int usedId) {
        // The array wraps usedId so both branches can return textures[0]: the newly generated name
        // when usedId is -1, and usedId itself otherwise.
        int[] textures = {usedId};
        if (usedId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedId);
            // glTexSubImage2D keeps the existing storage, so width and height must fit inside the
            // size the texture was first created with, in RGBA bytes, four per pixel.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        }
        return textures[0];
    }
}
