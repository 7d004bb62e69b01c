/*
 * Lays out a horizontal row made of a 1dp white line, a fixed white 13dp caption and a second
 * line, then stretches the two lines so that, together with the caption, they fill the measured
 * width. Both constructors call initViews, which builds the three children once. onMeasure
 * measures normally, lets computeLineWidth derive and store the line width from that result, and
 * measures again when the width changed so the lines take their new size. Once the width is
 * positive it is reused on every later measure.
 */
package com.zaltatro.game.showguys.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.showguys.framework.util.DensityUtil2;

public class AutoFitLineTextView extends LinearLayout {
    View leftLine;
    View rightLine;
    TextView textView;
    final int initialState = -1;
    final String tipText = "登录秀歌体验更多精彩";
    /**
     * Cached width of each side line in pixels. Zero or less means it is not computed yet, so
     * computeLineWidth tries again on the next measure.
     */
    int lineWidth = 0;


    public AutoFitLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AutoFitLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private View getLine() {
        View view = new View(getContext());
        // Default size before measuring is 15dp by 1dp; onMeasure later replaces the width.
        LayoutParams params = new LayoutParams(DensityUtil2.dip2px(getContext(), 15f), DensityUtil2.dip2px(getContext(), 1f));
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(params);
        return view;
    }

    private TextView getTextView() {
        TextView textView = new TextView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(DensityUtil2.dip2px(getContext(), 5f), 0, DensityUtil2.dip2px(getContext(), 5f), 0);
        textView.setText(tipText);
        textView.setLayoutParams(params);
        return textView;
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        leftLine = getLine();
        rightLine = getLine();
        textView = getTextView();
        addView(leftLine);
        addView(textView);
        addView(rightLine);
    }

    /**
     * Splits the space left after padding and the caption evenly between the two lines. For
     * example, 300px wide with 10px padding on each side and a 180px caption gives (300-20-180)/2
     * = 40px per line. It writes straight into the lines' existing layout params, which is why
     * onMeasure has to measure a second time for the change to show.
     */
    private int computeLineWidth(int widthMeasureSpec, int heightMeasureSpec) {
        if (lineWidth <= 0) {
            int width = getMeasuredWidth();
            measureChild(textView, widthMeasureSpec, heightMeasureSpec);
            int textwidth = textView.getMeasuredWidth();
            lineWidth = (width - getPaddingLeft() - getPaddingRight() - textwidth) / 2;
            leftLine.getLayoutParams().width = lineWidth;
            rightLine.getLayoutParams().width = lineWidth;
        }
        return lineWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oldLineWidth = lineWidth;
        // The first pass sets getMeasuredWidth, which computeLineWidth needs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (computeLineWidth(widthMeasureSpec, heightMeasureSpec) != oldLineWidth) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
