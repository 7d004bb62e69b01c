/*
 * Clips to a circle by overriding the buildClip hook of RoundImageView.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * An ImageView drawn inside the largest circle that fits it.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void buildClip(Path path, int w, int h) {
        // A centred circle with radius half the shorter side: a 200 by 100 view gets centre (100,
        // 50) and radius 50.
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }
}
