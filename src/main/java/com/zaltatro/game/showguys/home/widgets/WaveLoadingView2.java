/*
 * A loading animation that draws a centre image and a ring over a background image, all centred.
 * startWave posts a start animator that grows the ring. When that animator ends, nextFrame steps
 * the ring radius through waveSteps every frameDelay ms. It goes round once and then runs the
 * fade-out stop animator, or it loops until stop() is called. Listener calls report the start, a
 * stop() request and the end of the fade-out.
 */
package com.zaltatro.game.showguys.home.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.DensityUtil2;

public class WaveLoadingView2 extends View {
	private final String tag = "WaveLoadingView2";
	Paint paint;
	Drawable loadingCenter;
	Drawable loadingBg;
	int bgColor;
	/**
	 * In raw pixels, not dp. The stroke is centred on the circle's path, so each ring radius below
	 * adds half of it (115) to put the ring's inner edge at the intended radius.
	 */
	int strokeWidth = 230;
	int radius;//中心图半径
	int halfWidth;//最大位移
	// 波纹半径依次变化的8个阶段
	int waveSteps[];
	boolean drawWave = false;
	int waveRadius;//波源半径
	int waveOffset;//位移量
	int loadingBgRadius;
	Runnable frameRunnable;
	Animator animator;
	int measuredWidth;
	int measuredHeight;
	int duration;
	int frameDelay;
	int frameIndex;
	boolean running;
	boolean loaded = false;
	/**
	 * true means keep looping until stop(). startWave(false) sets it true, and startWave(true)
	 * sets it false so the wave runs a single cycle.
	 */
	boolean autoStop;
	private boolean initialized = false;
	private WaveLoadingListener listener;

	public WaveLoadingView2(Context context) {
		this(context, null);
	}

	public WaveLoadingView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		frameIndex = 0;
		duration = 600;
		frameDelay = 100;
		init();
	}

	public void start2() {
		startWave(false);
	}

	public void startWave(final boolean autoStopAfterOne) {
		if (running || autoStop) {
			return;
		}

		if (frameRunnable != null) {
			try {
				removeCallbacks(frameRunnable);
			} catch (Exception e) {
			}
		}
		running = true;
		if (autoStopAfterOne) {
			autoStop = false;
		} else {
			autoStop = true;
		}
		// Any previous animator loses its listeners before being cancelled. Otherwise its end
		// callback would call nextFrame and start a second frame chain.
		post(new Runnable() {
			@Override
			public void run() {
				if (animator != null) {
					animator.removeAllListeners();
					animator.cancel();
				}
				setVisibility(View.VISIBLE);
				animator = getStartAnimator();
				animator.start();
				setAlpha(1f);
				if (listener != null) {
					listener.onWaveStart();
				}
			}
		});
	}

	public void stop() {
		// Only ends the looping. The frame chain runs on until it next returns to index 0, where
		// nextFrame starts the stop animator.
		if (!running) {
			return;
		}

		autoStop = false;
		running = false;
		if (listener != null) {
			listener.onWaveStop();
		}
	}

	private void init() {
		halfWidth = (int) (DensityUtil2.dpToPx(getContext(), 110f) / 2f);
		loadingBgRadius = (int) (DensityUtil2.dpToPx(getContext(), 250f) / 2f);
		radius = (int) (DensityUtil2.dpToPx(getContext(), 115f) / 2f);
		waveSteps = new int[]{
				(int) (DensityUtil2.dpToPx(getContext(), 145f) / 2f),
				(int) (DensityUtil2.dpToPx(getContext(), 173f) / 2f),
				(int) (DensityUtil2.dpToPx(getContext(), 201f) / 2f),
				(int) (DensityUtil2.dpToPx(getContext(), 226f) / 2f),
				(int) (DensityUtil2.dpToPx(getContext(), 250f) / 2f),
				(int) (DensityUtil2.dpToPx(getContext(), 226f) / 2f),
				(int) (DensityUtil2.dpToPx(getContext(), 201f) / 2f),
				(int) (DensityUtil2.dpToPx(getContext(), 173f) / 2f)
		};
		bgColor = getResources().getColor(R.color.sg_commonbackground);
		setBackgroundColor(bgColor);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(bgColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		initialized = false;
	}

	/**
	 * 启动动画
	 */
	private Animator getStartAnimator() {
		final ValueAnimator animator = ValueAnimator.ofInt(0, duration);
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int time = (int) (Integer) animation.getAnimatedValue();
				// 二次曲线位移：offset = a*t*t + b*t
				double b = (2 * radius + 2 * (Math.sqrt(1.0 * radius * radius - halfWidth / radius))) / duration;
				// The offset is a*t*t + b*t, with offset(duration) = halfWidth and a peak at t =
				// -b/2a. E.g. with radius 57 and halfWidth 55, halfWidth/radius is integer
				// division and gives 0. Then b = (114 + 114)/600 = 0.38 and a = (55 - 228)/360000
				// ≈ -0.00048, so the peak is near t = 395 with an offset of about 75.
				double a = (halfWidth - duration * b) / duration / duration;
				double duraetion_half = -b / 2 / a;
				// 此时间之后开始绘制波纹
				int visibleStartTime = (int) (duration - 2 * (duration - duraetion_half));
				waveOffset = (int) (time * a * time + time * b);
				if (time < visibleStartTime) {
					drawWave = false;
				} else {
					drawWave = true;
					int tempEncroach = 30;
					int tempRadius = (int) (waveOffset + tempEncroach);
					// The ring follows the offset plus 30 px only while the offset is still rising
					// and smaller than waveSteps[0]. After the peak, or once it reaches that size,
					// the ring is held at waveSteps[0].
					if (tempRadius < waveSteps[0] && time < duraetion_half) {
						waveRadius = (int) (tempRadius + strokeWidth / 2f);
					} else {
						waveRadius = waveSteps[0] + strokeWidth / 2;
					}
				}
				invalidate();
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				frameIndex = 0;
				nextFrame();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		return animator;
	}

	/**
	 * 停止动画
	 */
	private Animator getStopAnimator() {
		ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
		animator.setDuration(duration);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = (float) animation.getAnimatedValue();
				// The ring shows only while v falls from 1 to 0.8, shrinking with v, while the
				// view's alpha fades with v the whole way.
				if (v < 0.8f) {
					drawWave = false;
				} else {
					drawWave = true;
					waveRadius = (int) (waveSteps[0] * v + strokeWidth / 2f);
				}
				waveOffset = (int) (halfWidth * v);
				setAlpha(v);
				invalidate();
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onWaveEnd();
				}
				setVisibility(GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		return animator;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (autoStop) {
			stop();
		}
	}

	private void nextFrame() {
		drawWave = true;
		frameIndex++;
		int i = frameIndex % waveSteps.length;
		int newWidth = waveSteps[i];
		waveRadius = (int) (newWidth + strokeWidth / 2f);
		waveOffset = halfWidth;
		invalidate();

		//是否已完成一轮波动且不需要继续循环
		boolean over = (!autoStop && i == 0 && frameIndex / waveSteps.length >= 1);
		if (over) {
			running = false;
			animator = getStopAnimator();
			animator.start();
		} else {
			frameRunnable = new Runnable() {
				@Override
				public void run() {
					nextFrame();
				}
			};
			postDelayed(frameRunnable, frameDelay);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}

	private Drawable getLoadingCenter(int distanceToZero) {
		if (loadingCenter == null) {
			loadingCenter = getResources().getDrawable(R.drawable.sg_img_loadingcenter);
		}
		loadingCenter.setBounds(
				(int) (measuredWidth / 2f - radius),
				(int) (measuredHeight / 2f - radius),
				(int) (measuredWidth / 2f + radius),
				(int) (measuredHeight / 2f + radius)
		);
		return loadingCenter;
	}

	private Drawable getLoadingBg() {
		if (loadingBg == null) {
			loadingBg = getResources().getDrawable(R.drawable.sg_img_loadingbg);
		}
		loadingBg.setBounds(
				(int) (measuredWidth / 2f - loadingBgRadius),
				(int) (measuredHeight / 2f - loadingBgRadius),
				(int) (measuredWidth / 2f + loadingBgRadius),
				(int) (measuredHeight / 2f + loadingBgRadius)
		);
		return loadingBg;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draws the background image, then the wide bgColor ring over it, so only the disc inside
		// the ring's inner edge shows. The centre image is always drawn on top.
		if (drawWave) {
			getLoadingBg().draw(canvas);
			canvas.drawCircle(measuredWidth / 2f, measuredHeight / 2f, waveRadius, paint);
		}
		getLoadingCenter(waveOffset).draw(canvas);
	}


	/**
	 * WaveLoading事件监听接口
	 */
	public interface WaveLoadingListener {
		void onWaveStart();

		void onWaveStop();

		void onWaveEnd();
	}

	/**
	 * 设置事件监听
	 */
	public void setWaveLoadingListener(WaveLoadingListener listener) {
		this.listener = listener;
	}
}
