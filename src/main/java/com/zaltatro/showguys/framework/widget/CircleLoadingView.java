/*
 * Centred circular percentage loader. It inflates a layout holding a CircleProgress, fixes that
 * view's display options, and passes max and progress values through to it. The inner progress
 * view hides itself when progress reaches max.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.showguys.framework.R;

/**
 * 圆形加载进度视图
 */

public class CircleLoadingView extends RelativeLayout {

    /**
     * Looked up from the inflated layout, so that layout must contain a CircleProgress with this
     * id.
     */
    CircleProgress progressView;
    int progress;
    int max;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The layout parameters applied below decide its size and
        // position.
        View view = inflater.inflate(R.layout.layout_circle_loading, null);
        progressView = (CircleProgress) view.findViewById(R.id.img_trans_circle_progress);
        // These flags must be set before the first setProgress. The fade in CircleProgress runs
        // only on that first call.
        progressView.setDynamic(false);
        progressView.setShowPercent(true);
        progressView.setAlphaChange(true);
        progressView.setScaleText(true);
        progressView.setProgressRound(true);
        progressView.setOnProgressListener(new CircleProgress.ProgressListener() {
            @Override
            public void onComplete() {
                // Hides only the inner view. The container stays visible, and calling show later
                // does not bring the inner view back.
                progressView.setVisibility(GONE);
            }
        });
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Keeps the wrap-content progress view centred in the container.
        rlp.addRule(CENTER_IN_PARENT);
        addView(view,rlp);
    }

    public void show(){
        setVisibility(VISIBLE);
    }

    /**
     * Call setMax first. The arc and the completion check use the max in effect when progress is
     * set.
     */
    public void setProgress(int progress){
        this.progress = progress;
        progressView.setProgress(this.progress);
    }

    public void setMax(int total){
        this.max = total;
        progressView.setMax(max);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
