/*
 * A centred text header whose IRecyclerView callbacks each set one message; onMove compares the
 * pull with headerHeight to choose between the pull and release texts.
 */
package com.zaltatro.showguys.framework.widget.irecyclerview.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The pull-to-refresh header: tells the user to pull, to release, that a refresh runs, and that it is done.
 */
public class RefreshHeaderView extends TextView {

    private int headerHeight;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 50 dp in pixels, used as the minimum height that IRecyclerView reads as its release
        // threshold; density 2 gives 100 px.
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        setMinHeight(headerHeight);
        onReset();
    }

    public void onStart(boolean automatic, int headerHeight, int finalHeight) {
        this.headerHeight = headerHeight;
        setText("下拉刷新");
    }

    public void onMove(boolean finished, boolean automatic, int moved) {
        // A finished move leaves the text unchanged.
        if (!finished) {
            setText(moved >= headerHeight ? "释放刷新" : "下拉刷新");
        }
    }

    public void onRefresh() {
        setText("正在刷新...");
    }

    public void onComplete() {
        setText("刷新完成");
    }

    public void onReset() {
        setText("");
    }
}
