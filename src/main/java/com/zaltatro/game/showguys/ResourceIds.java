package com.zaltatro.game.showguys;

/**
 * The app's resources as the editing widgets read them; each member is the R entry of the same name.
 */
public final class ResourceIds {

    public static final class Styleable {
        public static final int[] StyleTextView = R.styleable.StyleTextView;
    }
}
