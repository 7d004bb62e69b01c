/*
 * An overlay image view whose default overlay is a PressImageView created on first request. Later
 * requests return the same inherited ivOverlay instance and only log.
 */
package com.zaltatro.game.showguys.home.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zaltatro.showguys.framework.widget.OverlayImageView;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;

public class RecommendOverlayImageView extends OverlayImageView {

	private final String tag = "RecomOverlayImageView";

	public RecommendOverlayImageView(Context context) {
		super(context);
	}

	public RecommendOverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendOverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected ImageView getIvOverlayDefault() {
		// Creates the overlay only once, so repeated calls never replace an image that is already
		// set up.
		if (ivOverlay == null) {
			ivOverlay = new PressImageView(getContext());
		} else {
			Log.i(tag, "ivOverlay 已经初始化");
		}
		return ivOverlay;
	}
}
