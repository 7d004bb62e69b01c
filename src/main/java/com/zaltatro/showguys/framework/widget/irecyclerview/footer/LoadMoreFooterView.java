/*
 * A centred text row whose text and visibility follow a four-value Status, with a click reaching
 * the retry listener only in ERROR. setStatus is the one place that maps a status to its text. The
 * end text is kept apart so that setEndViewText can change it before or during THE_END.
 */
package com.zaltatro.showguys.framework.widget.irecyclerview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;

/**
 * The load-more row at the end of an IRecyclerView: hidden, loading, failed (tap to retry) or at the end.
 */
public class LoadMoreFooterView extends TextView {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    /**
     * The statuses under the other name callers use.
     */
    public static final class FooterStatus {
        public static final Status GONE = Status.GONE;
        public static final Status LOADING = Status.LOADING;
        public static final Status ERROR = Status.ERROR;
        public static final Status THE_END = Status.THE_END;
    }

    public interface OnRetryListener {
        void onRetry(LoadMoreFooterView view);
    }

    private Status status;
    private String endViewText = "没有更多了";
    private OnRetryListener onRetryListener;
    private IRecyclerView recyclerView;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels: at density 3 that is 36 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap in any other status does nothing, so a retry can only follow a failure.
                if (status == Status.ERROR && onRetryListener != null) {
                    onRetryListener.onRetry(LoadMoreFooterView.this);
                }
            }
        });
        // Going through setStatus leaves status non-null from the start, with empty text.
        setStatus(Status.GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.onRetryListener = listener;
    }

    public void setEndViewText(String text) {
        endViewText = text;
        // The text on screen changes only at the end; otherwise the next setStatus(THE_END) uses
        // the new text.
        if (status == Status.THE_END) {
            setText(text);
        }
    }

    public void setmRecyclerView(IRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        switch (status) {
            case LOADING:
                setText("正在加载...");
                break;
            case ERROR:
                setText("加载失败，点击重试");
                break;
            case THE_END:
                setText(endViewText);
                break;
            default:
                setText("");
                break;
        }
        // GONE is shown as INVISIBLE, so the row keeps its space in the list while hidden.
        setVisibility(status == Status.GONE ? INVISIBLE : VISIBLE);
    }

    /**
     * More can be loaded while nothing is loading and the end has not been reached.
     */
    public boolean canLoadMore() {
        // LOADING and THE_END both give false, so a caller that checks this does not start a
        // second load while one runs or after the end.
        return status == Status.GONE || status == Status.ERROR;
    }
}
