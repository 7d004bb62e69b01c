/*
 * Stacks two centred images in a FrameLayout, a background with an overlay above it. With XML
 * attributes, initAttributes picks a CircleImageView or a plain ImageView for each layer, reads
 * each layer's drawable and size, and adds the background first so the overlay draws on top. Built
 * from code alone, no attributes are read and neither image exists until a subclass calls the
 * default getters.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.showguys.framework.R;

/**
 * 前后叠加图片显示控件
 * 
 */
public class OverlayImageView extends FrameLayout {

	private final String TAG = "OverlayImageView";

	protected ImageView ivBg;

	protected ImageView ivOverlay;

	public OverlayImageView(Context context) {
		super(context);
		init();
	}

	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initAttributes(attrs, 0);
	}

	public OverlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initAttributes(attrs, defStyle);
	}

	private void init() {
	}

	// ivBg 只创建一次, 之后复用
	protected ImageView getIvBgDefult() {
		// Reuses an existing background view, so repeated calls never create a second one.
		if (ivBg == null) {
			ivBg = new ImageView(getContext());
		} else {
			Log.i(TAG, "ivbg 已经初始化");
		}
		return ivBg;
	}

	protected ImageView getIvOverlayDefault() {
		if (ivOverlay == null) {
			ivOverlay = new ImageView(getContext());
		} else {
			Log.i(TAG, "ivOverlay 已经初始化");
		}

		return ivOverlay;
	}

	/**
	 * Returns null when the view was built without attributes and getIvBgDefult was never called.
	 */
	public ImageView getIvBg() {
		return ivBg;
	}

	public ImageView getIvOverlay() {
		return ivOverlay;
	}

	/**
	 * 初始化属性
	 * 
	 * @param attrs
	 * @param defStyle
	 */
	private void initAttributes(AttributeSet attrs, int defStyle) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.sg_overlayImageView, defStyle, 0);
		boolean bgIsCircle = typedArray.getBoolean(
				R.styleable.sg_overlayImageView_bg_iscircle, false);
		boolean overlayIsCircle = typedArray.getBoolean(
				R.styleable.sg_overlayImageView_overlay_iscircle, false);
		if (bgIsCircle) {
			ivBg = new CircleImageView(getContext());
		} else {
			ivBg = getIvBgDefult();
		}

		if (overlayIsCircle) {
			ivOverlay = new CircleImageView(getContext());
		} else {
			ivOverlay = getIvOverlayDefault();
		}

		final Drawable bgSrc = typedArray
				.getDrawable(R.styleable.sg_overlayImageView_bg_src);

		final Drawable overlaySrc = typedArray
				.getDrawable(R.styleable.sg_overlayImageView_overlay_src);

		// Both drawables are required; with either missing no child is added, although both image
		// views were still created above.
		if (bgSrc != null && overlaySrc != null) {
			// A missing size falls back to MATCH_PARENT, so that layer fills the frame.
			final int bgWidth = typedArray.getDimensionPixelOffset(
					R.styleable.sg_overlayImageView_bg_width,
					LayoutParams.MATCH_PARENT);

			final int bgHeight = typedArray.getDimensionPixelOffset(
					R.styleable.sg_overlayImageView_bg_height,
					LayoutParams.MATCH_PARENT);

			final int overlayWidth = typedArray.getDimensionPixelOffset(
					R.styleable.sg_overlayImageView_overlay_width,
					LayoutParams.MATCH_PARENT);

			final int overlayHeight = typedArray.getDimensionPixelOffset(
					R.styleable.sg_overlayImageView_overlay_height,
					LayoutParams.MATCH_PARENT);

			// 背景图层
			FrameLayout.LayoutParams params = new LayoutParams(bgWidth,
					bgHeight);
			params.gravity = Gravity.CENTER;

			ivBg.setLayoutParams(params);
			ivBg.setImageDrawable(bgSrc);

			addView(ivBg);

			// 前景图

			FrameLayout.LayoutParams params2 = new LayoutParams(overlayWidth,
					overlayHeight);
			params2.gravity = Gravity.CENTER;
			ivOverlay.setLayoutParams(params2);

			ivOverlay.setImageDrawable(overlaySrc);

			addView(ivOverlay);
		} else {
			Log.e(TAG, "OverlayImageView 未设置前后景图片");
		}
		// Recycled only after every attribute has been read; the TypedArray must not be touched
		// after this.
		typedArray.recycle();
	}

}
