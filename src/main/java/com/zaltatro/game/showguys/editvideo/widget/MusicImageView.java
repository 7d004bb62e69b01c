package com.zaltatro.game.showguys.editvideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.showguys.framework.widget.OverlayImageView;

/**
 * The music cover (a background image under an overlay): another name of the framework's OverlayImageView.
 */
public class MusicImageView extends OverlayImageView {

    public MusicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
