/*
 * Shows a loading indicator of two ring images, each spun by its own animation resource. initView
 * inflates the layout, adds it centred and filling this view, and gives both animations a linear
 * interpolator so they turn at a steady rate. Attaching to a window starts them and detaching
 * clears them.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.showguys.framework.R;

/**
 * 加载中
 */
public class ListLoadingView extends RelativeLayout {

	private ImageView outerRace, innerRace;

	private Animation outerAnim, innerAnim;

	/**
	 * 资源读取完毕.可以启动动画
	 */
	private boolean ready;

	public ListLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout params passed to addView below decide its size.
		View view = inflater.inflate(R.layout.sg_layout_list_loading_view,
				null);
		outerRace = (ImageView) view.findViewById(R.id.outer_race);
		innerRace = (ImageView) view.findViewById(R.id.inner_race);

		LayoutParams rlp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(view, rlp);

		outerAnim = AnimationUtils.loadAnimation(context, R.anim.anim_list_loading_outer_race);
		innerAnim = AnimationUtils.loadAnimation(context, R.anim.anim_list_loading_inner_race);
		LinearInterpolator lin = new LinearInterpolator();
		outerAnim.setInterpolator(lin);
		innerAnim.setInterpolator(lin);
		// startAnimations checks this flag, so it acts only once both images and both animations
		// are in place.
		ready = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Started on attach because the animations were loaded in the constructor, before the view
		// was shown.
		startAnimations();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearAnimation();
	}

	/**
	 * 开始动画效果
	 */
	public void startAnimations() {
		if (ready) {
			outerRace.startAnimation(outerAnim);
			outerAnim.start();
			innerRace.startAnimation(innerAnim);
			innerAnim.start();
		}
	}

	@Override
	public void clearAnimation() {
		// Clears the two ring images' animations; since super is not called, an animation set on
		// this layout itself is left running.
		if (outerAnim != null && innerAnim != null) {
			outerRace.clearAnimation();
			innerRace.clearAnimation();
		}
	}

}
