package com.zaltatro.game.showguys.utils.rotation;

/**
 * Possible rotations.
 */
public enum Rotation2 {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * Creates a rotation from an angle in degrees.
     * 
     * @param rotation
     *            the angle in degrees, can be 0, 90, 180 and 270.
     * @return the corresponding rotation.
     */
    public static Rotation2 fromAngle(final int rotation) {
        switch (rotation) {
        case 0:
            return NORMAL;
        case 90:
            return ROTATION_90;
        case 180:
            return ROTATION_180;
        case 270:
            return ROTATION_270;
        case 360:
            return NORMAL;
        default:
            throw new IllegalStateException(rotation + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
        }
    }
}
