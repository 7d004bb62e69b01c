package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.utils.ImageLoader;

/**
 * One row of a chat list. The constructor inflates the row's layout and finds its views; the list
 * then binds each message it shows through setUpView. A click on the row goes to the list's
 * listener first and, unless that handles it, to onItemClick. Rows whose layout holds
 * iv_userhead show the sender's avatar there; progress_bar and msg_status serve send states.
 */
public abstract class BaseChatRow extends LinearLayout {

    /**
     * Asked first on a click; true means it handled the click.
     */
    public interface OnBubbleClickListener {
        boolean onBubbleClick(EMMessage message);
    }
    protected LayoutInflater inflater;
    protected Context context;
    protected Activity activity;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;

    protected ImageView userAvatarView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected TextView percentageView;

    private OnBubbleClickListener itemClickListener;

    public BaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        inflateLayout();
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        findViews();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null || !itemClickListener.onBubbleClick(BaseChatRow.this.message)) {
                    onItemClick();
                }
            }
        });
    }

    public void setUpView(EMMessage message, int position, OnBubbleClickListener listener,
                          String avatarUrl) {
        this.message = message;
        this.position = position;
        this.itemClickListener = listener;
        if (userAvatarView != null && !TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadCircle(userAvatarView, avatarUrl);
        }
        bindData();
    }

    /**
     * Follows the message's send progress: each report redraws the list.
     */
    protected void resetProgress() {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                refreshLater();
            }

            @Override
            public void onError(int code, String error) {
                refreshLater();
            }

            @Override
            public void onProgress(int progress, String status) {
                refreshLater();
            }
        });
    }

    private void refreshLater() {
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    protected void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (percentageView != null) {
            percentageView.setVisibility(View.VISIBLE);
            percentageView.setText(message.progress() + "%");
        }
    }

    protected abstract void inflateLayout();

    protected abstract void findViews();

    protected abstract void bindData();

    protected abstract void refresh();

    protected abstract void onItemClick();
}
