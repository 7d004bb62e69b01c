/*
 * Circular progress view that draws a filled disc, a full track ring, a progress arc and
 * optionally a percent label. It reads colours and sizes from XML attributes when these are given.
 * setProgress turns progress and max into arc angles and text scale, starts a one-time fill fade,
 * and notifies a listener once progress equals max. onMeasure makes the view square and computes
 * the centre, fill radius and arc bounds that onDraw uses.
 */
package com.zaltatro.showguys.framework.widget;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.showguys.framework.R;

/**
 * 欲实现扇形、环形、饼状进度条，需要运用Canvas的drawArc方法来实现。
 */

public class CircleProgress extends View {


    //背景颜色
    private int circleBackgroundColor;
    private int ringColor;
    private float ringWidth;
    private int ringBackgroundColor;
    private int textColor;
    private float textSize;
    /**
     * 画笔
     */
    private Paint fillPaint, ringPaint, ringBackgroundPaint, textPaint;

    /**
     * In canvas angles, 270 is the top of the circle, so the arc starts at twelve o'clock and runs
     * clockwise.
     */
    private float startAngle = 270;
    /**
     * Set in setProgress as progress over max times 360. For example, 25 of 100 gives 90 degrees.
     */
    private float sweepAngle;
    private int centerX, centerY;
    private float ringBackgroundWidth;
    /**
     * Used only when measuring for wrap-content or AT_MOST.
     */
    private float radius;
    private float fillRadius;
    private RectF ringBackgroundBounds, ringBounds;
    /**
     * 是否显示百分比、是否渐变透明、是否缩放文字
     */
    private boolean showPercent, alphaChange, scaleText;
    /**
     * 进度画笔端点是否为圆形
     */
    private boolean progressRound;
    /**
     * 动态显示进度
     */
    private boolean dynamic = false;

    private int progress;
    /**
     * Divides progress in setProgress, so set the real total before setting progress.
     */
    private int max = 100;
    private ProgressListener listener;

    public CircleProgress(Context context) {
        // Reads no attributes here, so colours and widths stay 0 and the radius is 0 when
        // measuring for wrap-content.
        super(context);
        initPaints(context);
    }


    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reading attributes must come before initPaints, because the paints copy these colours
        // and widths when they are created.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        circleBackgroundColor = typedArray.getColor(R.styleable.CircleProgress_circleBackground, Color.TRANSPARENT);
        ringColor = typedArray.getColor(R.styleable.CircleProgress_ringColor, Color.BLACK);
        ringWidth = typedArray.getDimension(R.styleable.CircleProgress_ringWidth, 10);
        ringBackgroundColor = typedArray.getColor(R.styleable.CircleProgress_ringBackground, Color.TRANSPARENT);
        ringBackgroundWidth = typedArray.getDimension(R.styleable.CircleProgress_ringBackgroundWidth, 0);
        // An unset or zero track width falls back to the progress ring width.
        if (ringBackgroundWidth == 0) {
            ringBackgroundWidth = ringWidth;
        }
        radius = typedArray.getDimension(R.styleable.CircleProgress_radius, 60);
        textColor = typedArray.getColor(R.styleable.CircleProgress_textColor, Color.WHITE);
        textSize = typedArray.getDimension(R.styleable.CircleProgress_textSize, 60);
        typedArray.recycle();

        initPaints(context);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        // Like the one-argument constructor, this one reads no attributes.
        super(context, attrs, defStyle);
        initPaints(context);
    }

    /**
     * @param context
     * @description 初始化画笔
     */
    private void initPaints(Context context) {
        //画园
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(circleBackgroundColor);
        //画进度
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        //画轨迹
        ringBackgroundPaint = new Paint();
        ringBackgroundPaint.setAntiAlias(true);
        ringBackgroundPaint.setColor(ringBackgroundColor);
        ringBackgroundPaint.setStyle(Paint.Style.STROKE);
        ringBackgroundPaint.setStrokeWidth(ringBackgroundWidth);
        //百分比文字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes come from the width spec, so the view is always square.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(widthMeasureSpec));
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // The attribute radius only drives wrap-content measuring. Here a separate fill radius is
        // derived so the fill sits inside the track: 200 px wide with a 10 px track gives 90.
        fillRadius = centerX - ringBackgroundWidth;
        // Bounds are inset by half the stroke so the ring stays inside the view. For example, 200
        // px with a 10 px stroke gives 5 to 195.
        ringBackgroundBounds = new RectF(ringBackgroundWidth / 2, ringBackgroundWidth / 2, getMeasuredWidth() - ringBackgroundWidth / 2, getMeasuredHeight() - ringBackgroundWidth / 2);
        ringBounds = new RectF(ringWidth / 2, ringWidth / 2, getMeasuredWidth() - ringWidth / 2, getMeasuredHeight() - ringWidth / 2);
    }

    private int measureSize(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // For wrap-content, the size is the diameter plus 7.5 percent. A radius of 60 gives
            // (int)(120 × 1.075) = 129.
            result = (int) ((radius * 2) * 1.075);
            if (specMode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the size at the parent's limit, for example 129 limited to 100
                // gives 100.
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画园
        canvas.drawCircle(centerX, centerY, fillRadius, fillPaint);
        //画轨迹
        canvas.drawArc(ringBackgroundBounds, 0, 360, false, ringBackgroundPaint);
        //画进度
        canvas.drawArc(ringBounds, startAngle, sweepAngle, false, ringPaint);
        //百分比数字
        if (showPercent) {
            String percent = progress + "%";
            textPaint.measureText(percent);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Centres the text box vertically. fontMetrics.top is negative, so with height 200,
            // top -50 and bottom 14 the baseline is (200 − 14 − 50) / 2 + 50 = 118.
            int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(percent, centerX, baseline, textPaint);
        }
    }

    public void setMax(int max){
        this.max = max;
    }

    public void setProgress(int progress){
        if (dynamic){
            // Dynamic mode also moves the start forward, by up to 90 degrees at max. 50 of 100
            // starts at 315.
            this.startAngle = 270 + ((float)progress) / max * 90;
        }
        // The float cast avoids integer division, which would give 0 for any progress below max.
        this.sweepAngle = ((float) progress) / max * 360;
        this.progress = progress;
        if (progressRound) {
            // The round cap is applied on the first setProgress, not when the flag is set.
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        if (scaleText) {
            // The text grows linearly up to 1.5 times textSize at max. 50 of 100 gives 1.25 times.
            textPaint.setTextSize(textSize * (1.0f + 0.5f / max * progress));
        }
        if (alphaChange){
            // Fades the fill disc from alpha 255 to 0 over 500 ms. The value 100 gives 255 − 255 =
            // 0.
            ValueAnimator xVa = ValueAnimator.ofObject(new IntEvaluator(), 0, 100);
            xVa.setDuration(500);
            // 监听数据的变化
            xVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int number = (Integer) animation.getAnimatedValue();
                    fillPaint.setAlpha(255-(int)(2.55*number));
                    postInvalidate();
                }
            });
            // 启动动画
            xVa.start();
            // Cleared so the fade runs only once, on the first progress update after the flag is
            // enabled.
            alphaChange = false;
        }

        // Fires only on exact equality, so a value that jumps past max does not notify. Each call
        // that sets progress to max notifies again.
        if (this.progress == max){
            if (listener != null){
                listener.onComplete();
            }
        }

        // Redraws with the new angles. The animator uses postInvalidate for its own updates.
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public void setOnProgressListener(ProgressListener mListener){
        this.listener = mListener;
    }

    public void setAlphaChange(boolean alphaChange) {
        this.alphaChange = alphaChange;
    }

    public void setScaleText(boolean scaleText){
        this.scaleText = scaleText;
    }

    /**
     * 设置画笔进度样式，是否为圆形画笔
     *
     * @param progressRound
     */
    public void setProgressRound(boolean progressRound){
        this.progressRound = progressRound;
    }

    public interface ProgressListener{
        void onComplete();
    }
}
