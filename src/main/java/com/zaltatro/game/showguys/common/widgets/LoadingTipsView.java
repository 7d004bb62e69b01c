/*
 * Overlay that shows one of three panels (loading, failed or empty), each held in a ViewStub and
 * inflated only when first shown. The public show and hide calls only post messages. TipsHandler
 * handles them on the looper that was current when the view was built: it records the state,
 * inflates the needed stub and switches visibility. The state field also selects the panel: 0 is
 * loading, stateNone (1) is failed and stateLoading (2) is empty. A starting value read from XML
 * inflates the matching panel at once. Taps reach the listener only while the failed panel is the
 * current state.
 */
package com.zaltatro.game.showguys.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.AppResources;
import com.zaltatro.showguys.framework.widget.ListLoadingView1;

public class LoadingTipsView extends RelativeLayout implements View.OnClickListener {

    ViewStub loadingStub;
    ViewStub failedStub;
    ViewStub emptyStub;

    ListLoadingView1 loadingBar;
    TextView failedText;
    TextView emptyText;
    private TipsHandler handler;

    /**
     * Current panel: -1 means none chosen yet, 0 loading, 1 failed and 2 empty. stateNone holds 1
     * and marks the failed panel; stateLoading holds 2 and marks the empty panel.
     */
    int state = -1;
    private final int stateNone = 1;
    private final int stateLoading = 2;
    private final int stateFailed = 3;
    private final int msgShowLoading = 4;
    private final int msgShowFailed = 5;
    private final int msgShowEmpty = 6;
    private final int msgHide = 7;
    private TipsListener listener;

    public LoadingTipsView(Context context) {
        this(context, null);
    }

    public LoadingTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public LoadingTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs, defStyle);
    }

    /**
     * Every constructor reaches this. It creates the handler, inflates the layout holding the
     * three stubs and looks them up before any show message can be handled.
     */
    private void applyAttributes(AttributeSet attrs, int defStyle) {
        handler = new TipsHandler();
        LayoutInflater.from(getContext()).inflate(R.layout.sg_layout_loadingtips, this);

        loadingStub = (ViewStub) findViewById(R.id.sg_vs_loading);
        failedStub = (ViewStub) findViewById(R.id.sg_vs_loading_failed);
        emptyStub = (ViewStub) findViewById(R.id.sg_vs_loadingempty);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.sg_overlayImageView,
                    defStyle, 0);
            // Reads the first attribute of the styleable as the starting state, with -1 when it is
            // absent. A value of 0, 1 or 2 inflates that panel now; anything else leaves all stubs
            // uninflated.
            state = typedArray.getInt(0, -1);
            typedArray.recycle();
        }

        if (state >= 0) {
            switch (state) {
                case stateNone:
                    inflateFailed(); break;
                case stateLoading:
                    inflateEmpty(); break;
                case 0:
                    inflateLoading(); break;
            }
        }
    }

    private void inflateLoading() {
        loadingStub.inflate();
        loadingBar = (ListLoadingView1) findViewById(R.id.loading_bar);
    }

    /**
     * Does nothing unless state is already stateNone. The handler calls it only while failedText
     * is null, because a ViewStub can be inflated once.
     */
    private void inflateFailed() {
        if (state == stateNone) {
            failedStub.inflate();
            failedText = (TextView) findViewById(R.id.sg_tv_tips);
            // Makes the whole overlay clickable; onClick then forwards to the listener only in the
            // failed state.
            setOnClickListener(this);
            failedText.setText("加载失败\n请点击屏幕重试");
        }
    }

    private void inflateEmpty() {
        if (state == stateLoading) {
            emptyStub.inflate();
            emptyText = (TextView) findViewById(R.id.sg_tv_tipsempty);
            emptyText.setText("加载数据为空");
        }
    }

    /**
     * These calls post instead of acting directly, so they can be called from any thread; the
     * change happens when the handler's looper runs the message.
     */
    public void showLoading() {
        handler.sendEmptyMessage(msgShowLoading);
    }

    /**
     * A null tips value falls back to the default failure text when the message is handled.
     */
    public void showFailed(String tips) {
        Message msg = handler.obtainMessage(msgShowFailed);
        msg.obj = tips;
        msg.sendToTarget();
    }

    public void showFailed() {
        showFailed(null);
    }

    public void showEmpty(String tips) {
        Message msg = handler.obtainMessage(msgShowEmpty);
        msg.obj = tips;
        msg.sendToTarget();
    }

    public void showEmpty() {
        showEmpty(null);
    }

    public void hide() {
        handler.sendEmptyMessage(msgHide);
    }

    public void setLoadingTipsListener(TipsListener listener) {
        this.listener = listener;
    }

    public interface TipsListener {
        void onTipsClicked();
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            if (state == stateNone) {
                if (listener != null) listener.onTipsClicked();
            }
        }
    }

    class TipsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgShowLoading:
                    state = 0;
                    if (loadingBar == null) {
                        inflateLoading();
                    }
                    LoadingTipsView.this.setVisibility(VISIBLE);
                    // On an inflated ViewStub, setVisibility applies to the inflated view. On a
                    // stub never inflated, GONE leaves it uninflated.
                    loadingStub.setVisibility(VISIBLE);
                    failedStub.setVisibility(GONE);
                    emptyStub.setVisibility(GONE);
                    break;

                case msgShowFailed:
                    String tips = (String) msg.obj;
                    // State must be set before inflateFailed, which inflates only when state is
                    // stateNone.
                    state = stateNone;
                    if (failedText == null) {
                        inflateFailed();
                    }
                    if (tips == null) {
                        failedText.setText("加载失败\n请点击屏幕重试");
                    } else {
                        failedText.setText(tips);
                    }

                    LoadingTipsView.this.setVisibility(VISIBLE);
                    loadingStub.setVisibility(GONE);
                    emptyStub.setVisibility(GONE);
                    failedStub.setVisibility(VISIBLE);
                    break;

                case msgShowEmpty:
                    String etips = (String) msg.obj;
                    // Set before inflateEmpty, which inflates only when state is stateLoading.
                    state = stateLoading;
                    if (emptyText == null) {
                        inflateEmpty();
                    }
                    if (etips == null) {
                        emptyText.setText("加载数据为空");
                    } else {
                        emptyText.setText(etips);
                    }

                    LoadingTipsView.this.setVisibility(VISIBLE);
                    loadingStub.setVisibility(GONE);
                    failedStub.setVisibility(GONE);
                    emptyStub.setVisibility(VISIBLE);
                    break;

                case msgHide:
                    // Hides the whole overlay but keeps state and the inflated panels, so a later
                    // show only switches visibility.
                    setVisibility(GONE);
                    break;

            }
        }
    }
}
