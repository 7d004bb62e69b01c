/*
 * Shows a frame-by-frame loading animation: initView inflates a layout, adds it centred and
 * filling this view, and takes the AnimationDrawable from its image. The animation runs only
 * between attaching to and detaching from a window.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.showguys.framework.R;

/**
 * 加载中
 */
public class ListLoadingView1 extends RelativeLayout {

	ImageView loadingFrame;
	AnimationDrawable frameAnimation;
	

	public ListLoadingView1(Context context) {
		this(context, null);
	}
	public ListLoadingView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListLoadingView1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sg_layout_list_loading_view1,
				null);
		LayoutParams rlp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(view, rlp);
		loadingFrame=(ImageView) view.findViewById(R.id.sg_iv_loading_frame_middle);
		// The image's drawable has to be an AnimationDrawable or this cast throws; a null drawable
		// leaves frameAnimation null, which the attach and detach hooks skip.
		frameAnimation = (AnimationDrawable) loadingFrame.getDrawable();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (frameAnimation != null) {
			frameAnimation.start();
		}
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (frameAnimation != null) {
			frameAnimation.stop();
		}
	}

}
