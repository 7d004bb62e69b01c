/*
 * Draws a horizontal progress bar whose fill is split into blocks: a translucent background across
 * the full width, then gradient segments ending at each marked block position with a narrow
 * divider before each boundary, and finally the fill from the last boundary up to the current
 * progress. setProgress caches the fill width in pixels from progress, max and the measured width,
 * so the width is 0 until onMeasure has run. markBlock records the current progress as a boundary,
 * and removeLastBlock and clearBlocks undo marks. None of these three request a redraw themselves.
 */
package com.zaltatro.game.showguys.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.DensityUtil;

import java.util.ArrayList;

public class BlockProgressBar extends View {
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint dividerPaint;

    /**
     * Gap in pixels between a block's fill and its boundary; initPaints replaces the 4 here with
     * 2dp converted to pixels.
     */
    private int blockGap = 4;

    /**
     * Progress and block values are divided by this to get a fraction of the width; setMax does
     * not recompute progressWidth, so call it before setProgress.
     */
    private int max = 100;
    int progress;

    int viewWidth;
    int viewHeight;
    /**
     * Progress values captured by markBlock, in the order marked, on the same 0..max scale as
     * progress.
     */
    ArrayList<Integer> blocks = new ArrayList<>();

    public BlockProgressBar(Context context) {
        this(context, null);
    }

    public BlockProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        blockGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.sg_halftrans_black));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        // The gradient spans a fixed 100-pixel diagonal in view coordinates and mirrors beyond it,
        // so on a wider bar the two colors fade back and forth instead of once across the bar.
        LinearGradient lg = new LinearGradient(0, 0, 100, 100,
                0xFFDA0C27, 0xFFEC3E12, Shader.TileMode.MIRROR);
        progressPaint.setShader(lg);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(getResources().getColor(R.color.color_ffffff));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec.EXACTLY is used to specify a dimension
        // MeasureSpec.AT_MOST is used to specify wrap_content
        int defaultWidth = DensityUtil.getScreenWidth(getContext());
        int defaultHeight = DensityUtil.dip2px(getContext(), 10f);

        // The defaults are the screen width and 10dp: used as-is when unspecified, or capped by
        // the parent's limit for wrap_content, e.g. AT_MOST 300 with a 1080 default gives 300.
        int widthSize = measureSize(widthMeasureSpec, defaultWidth);
        int heightSize = measureSize(heightMeasureSpec, defaultHeight);

        setMeasuredDimension(widthSize, heightSize);

        // Cached because onDraw and setProgress both turn progress values into pixels with this
        // width.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    private int measureSize(int measureSpec, int defaultSize) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // If we were told how big to be, then just be that big
            return specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // You can't be bigger than what we are told
            return Math.min(specSize, defaultSize);
        } else {
            return defaultSize;
        }
    }

    int progressWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

        int blockSize = blocks.size();
        if (blockSize > 0) {
            int lastEnd = 0;
            for (int i = 0; i < blockSize; i++) {
                int block = blocks.get(i);
                // Boundary x for this block: with max 100, width 500 and block 40 this is 200, so
                // the fill runs from the previous boundary to 200 minus blockGap and the divider
                // covers the rest up to 200.
                int progress = (int) ((float) block / max * viewWidth);
                int width = progress - blockGap;
                canvas.drawRect(lastEnd, 0, width, viewHeight, progressPaint);

                // draw a divider after every block, except after the last block
                // while the progress still sits at its end
                if (this.progress != blocks.get(blockSize - 1) || i != blockSize - 1) {
                    canvas.drawRect(width, 0, progress, viewHeight, dividerPaint);
                }
                // The next block starts after this block's divider.
                lastEnd = progress;
            }

            // Remaining fill from the last marked boundary up to the current progress width.
            canvas.drawRect(lastEnd, 0, progressWidth, viewHeight, progressPaint);
        } else {
            canvas.drawRect(0, 0, progressWidth, viewHeight, progressPaint);
        }
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Float division keeps fractions: progress 25 of 100 on a 400-pixel bar gives 100 pixels;
        // postInvalidate lets this be called off the UI thread.
        progressWidth = (int) ((float) progress / max * viewWidth);
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void markBlock() {
        // The boundary is the progress at the moment of the call.
        blocks.add(progress);
    }

    public void removeLastBlock() {
        int blockSize = blocks.size();
        if (blockSize > 0) {
            blocks.remove(blockSize - 1);
        }
    }

    public void clearBlocks() {
        blocks.clear();
    }

    OnDrawListener onDrawListener;

    public void setOnDrawLisener(OnDrawListener lisener) {
        this.onDrawListener = lisener;
    }

    public interface OnDrawListener {

    }
}
