/*
 * A CheckBox that sets its own alpha from its drawable state, using four alpha values taken from
 * the sg_pressview XML attributes or from the setters. It can also run its normal touch handling
 * while reporting touches as unconsumed, so a parent can take them.
 */
package com.zaltatro.showguys.framework.widget.PressViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.zaltatro.showguys.framework.AppResources;

public class PressCheckBox extends CheckBox {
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
	float selectedAlpha = 0.7f;
	float focusedAlpha  = 0.7f;
	float pressedAlpha  = 0.7f;

	public PressCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public PressCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs, defStyleAttr);
	}


	/**
	 * Makes the view clickable, then overrides an alpha only where its attribute is set, because
	 * the current field value is passed as the fallback. The TypedArray is recycled once read.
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
	 * Checks run in priority order: pressed, selected, focused, normal. A box that is both pressed
	 * and selected gets pressedAlpha, 0.7 by default. Setter changes appear only at the next state
	 * change, since alpha is applied only here.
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
