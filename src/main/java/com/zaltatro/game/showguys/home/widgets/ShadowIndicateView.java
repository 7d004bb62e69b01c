package com.zaltatro.game.showguys.home.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.widget.shadow.ShadowDrawable;
import com.zaltatro.showguys.framework.widget.shadow.ShadowProperty;

public class ShadowIndicateView extends View {
	public ShadowIndicateView(Context context) {
		super(context);
		applyShadow();
	}

	public ShadowIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyShadow();
	}

	public ShadowIndicateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyShadow();
	}

	/**
	 * All three constructors run this method, so the background is in place however the view is
	 * built. The shadow colour is black at alpha 0x66, about 40%.
	 */
	private void applyShadow() {
		// the desired shadow to be drawn
		ShadowProperty sp = new ShadowProperty()
				.setShadowColor(0x66000000)
				.setShadowDy(1)
				.setShadowRadius(DensityUtil2.dpToPx(getContext(), 1))
				.setShadowSide(4369);

		//the ShadowDrawable that used the created shadow property
		ShadowDrawable sd = new ShadowDrawable(sp, Color.WHITE, 0f, 0f);
		//use the ShadowDrawable as this view's background
		ViewCompat.setBackground(this, sd);
		//draw with a software layer
		ViewCompat.setLayerType(this, 1, null);
	}
}
