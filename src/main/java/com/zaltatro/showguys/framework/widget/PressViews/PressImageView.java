/*
 * An ImageView that sets its own alpha from its drawable state, using four alpha values taken from
 * the sg_pressview XML attributes or from the setters. It can also run its normal touch handling
 * while reporting touches as unconsumed, so a parent can take them.
 */
package com.zaltatro.showguys.framework.widget.PressViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zaltatro.showguys.framework.AppResources;

/**
 * 用户点击时能反馈alpha的ImageView.
 *
 */

public class PressImageView extends ImageView {
	private boolean interceptTouch = true;
	float normalAlpha = 1f;

	public float getNormalAlpha() {
		return normalAlpha;
	}

	public void setNormalAlpha(float normalAlpha) {
		this.normalAlpha = normalAlpha;
	}

	public float getSelectedAlpha() {
		return selectedAlpha;
	}

	public void setSelectedAlpha(float selectedAlpha) {
		this.selectedAlpha = selectedAlpha;
	}

	public float getFocusedAlpha() {
		return focusedAlpha;
	}

	public void setFocusedAlpha(float focusedAlpha) {
		this.focusedAlpha = focusedAlpha;
	}

	public float getPressedAlpha() {
		return pressedAlpha;
	}

	public void setPressedAlpha(float pressedAlpha) {
		this.pressedAlpha = pressedAlpha;
	}

	/**
	 * Defaults are used when the XML gives no value; normalAlpha above defaults to fully opaque.
	 */
	float selectedAlpha = 0.4f;
	float focusedAlpha  = 0.4f;
	float pressedAlpha  = 0.4f;

	/**
	 * Skips initAttributes, so a view built in code is not made clickable here and keeps the
	 * default alphas.
	 */
	public PressImageView(Context context) {
		super(context);
	}

	public PressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public PressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs, defStyle);
	}


	/**
	 * 设置是否拦截scrollview的事件.
	 */
	public void setInterceptTouchEvent(boolean interceptTouchEvent) {
		this.interceptTouch = interceptTouchEvent;
	}

	/**
	 * With interception off, super still runs press and click handling, but returning false marks
	 * the event as not consumed, so it is offered to the parent view.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		boolean handle;
		if (interceptTouch) {
			handle = super.onTouchEvent(event);
		} else {
			handle = false;
			super.onTouchEvent(event);
		}
		return handle;
	}

	/**
	 * Makes the view clickable, then overrides an alpha only where its attribute is set, because
	 * the current field value is passed as the fallback.
	 */
	private void initAttributes(AttributeSet attrs, int defStyle) {
		setClickable(true);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					AppResources.Styleable.sg_pressview, defStyle, 0);
			normalAlpha = a.getFloat(AppResources.Styleable.sg_pressview_normalAlpha, normalAlpha);
			selectedAlpha = a.getFloat(AppResources.Styleable.sg_pressview_selectedAlpha, selectedAlpha);
			focusedAlpha = a.getFloat(AppResources.Styleable.sg_pressview_focusedAlpha, focusedAlpha);
			pressedAlpha = a.getFloat(AppResources.Styleable.sg_pressview_pressedAlpha, pressedAlpha);
			a.recycle();
		}
	}

	/**
	 * Priority is pressed, selected, focused, normal; a pressed and selected image gets
	 * pressedAlpha, 0.4 by default. Setter changes show only at the next state change.
	 */
	@Override protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setAlpha(pressedAlpha);
		} else if (isSelected()) {
			setAlpha(selectedAlpha);
		} else if (isFocused()) {
			setAlpha(focusedAlpha);
		} else {
			setAlpha(normalAlpha);
		}
	}
}
