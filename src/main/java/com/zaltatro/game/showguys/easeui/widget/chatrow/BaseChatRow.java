package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.zaltatro.game.showguys.R;

/**
 * Base of the chat rows: one message shown in a list. The constructor inflates the row's layout and
 * looks up its views; the list binds the message data through bindData. A tap on the row goes to
 * onItemClick. Sent rows carry a progress bar (progress_bar) and a failure mark (msg_status).
 */
public abstract class BaseChatRow extends LinearLayout {

    protected LayoutInflater inflater;
    protected Context context;
    protected Activity activity;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;

    protected View progressBar;
    protected View statusView;
    protected TextView percentageView;

    public BaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        inflateLayout();
        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        findViews();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    protected abstract void inflateLayout();

    protected abstract void findViews();

    protected abstract void bindData();

    protected abstract void refresh();

    protected abstract void onItemClick();

    /**
     * Clears the percentage of an earlier transfer before the status is shown again.
     */
    protected void resetProgress() {
        if (percentageView != null) {
            percentageView.setText("");
        }
    }

    /**
     * Shows the progress bar, and the percentage when the row has one, while a transfer runs.
     */
    protected void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (percentageView != null) {
            percentageView.setVisibility(View.VISIBLE);
            percentageView.setText(message.progress() + "%");
        }
    }
}
