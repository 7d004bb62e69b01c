/*
 * Shows a plain text message in the received or sent layout, chosen by direction at construction.
 * bindData renders the text through SpannableUtils. For sent messages it also registers a status
 * callback whose reports call refresh, which makes the adapter redraw the whole list.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.easeui.utils.SpannableUtils;

/**
 * A plain text message; sent rows also show sending and failure.
 */
public class TextChatRow extends BaseChatRow {
    private TextView contentView;

    public TextChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void findViews() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void bindData() {
        contentView.setText(SpannableUtils.buildSpannable(context, ((EMTextMessageBody) message.getBody()).getMessage()),
                TextView.BufferType.SPANNABLE);
        if (message.direct() == EMMessage.Direct.SEND) {
            // Each bind installs a new status callback on the message, replacing the one set by
            // any earlier bind of it.
            resetProgress();
            // The spinner shows only while the send is INPROGRESS and the failure icon only on
            // FAIL; otherwise both are GONE.
            progressBar.setVisibility(message.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            statusView.setVisibility(message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void refresh() {
        // Every status report rebinds all visible rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick() {
    }
}
