/*
 * Shows a generic file attachment with its name and size. Received rows add a download state and
 * sent rows add send progress, and tapping opens the local file. bindData stores fileMessageBody,
 * which onItemClick reads later, so a click relies on bindData having run first. Received rows
 * return before updateStatus, so their progress and status views stay as the layout set them.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.FileUtils;
import com.hyphenate.util.TextFormater;
import com.zaltatro.game.showguys.R;

import java.io.File;

public class FileChatRow extends BaseChatRow{
	
    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected TextView fileStateView;

    /**
     * Set in bindData and reused by onItemClick to find the local file path.
     */
    private EMNormalFileMessageBody fileMessageBody;

    
    public FileChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_file
                : R.layout.ease_row_sent_file, this);
    }

    @Override
    protected void findViews() {
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        fileStateView = (TextView) findViewById(R.id.tv_file_state);
        percentageView = (TextView) findViewById(R.id.percentage);
    }

    @Override
    protected void bindData() {
        fileMessageBody = (EMNormalFileMessageBody) message.getBody();
        String filePath = fileMessageBody.getLocalUrl();
        fileNameView.setText(fileMessageBody.getFileName());
        // TextFormater.getDataSize turns the raw byte count into a readable size string.
        fileSizeView.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // A received file counts as downloaded only when something exists at the body's local
            // path.
            File file = new File(filePath);
            if (file != null && file.exists()) {
                fileStateView.setText(R.string.Have_downloaded);
            } else {
                fileStateView.setText(R.string.Did_not_download);
            }
             
            // Returning here skips updateStatus, so received file rows never show progress or the
            // failure icon.
            return;
        }

        updateStatus();
    }
    
    
    /**
     * Also inherited by ImageChatRow. percentageView comes from findViewById and is null when a
     * layout has no view with that id, which is why every branch checks it first.
     */
    protected void updateStatus(){
    	resetProgress();

        switch (message.status()) {
            case SUCCESS:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                break;
            case FAIL:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                progressBar.setVisibility(View.VISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.VISIBLE);
                    // The raw progress value is shown with a percent sign, so 42 displays as
                    // "42%".
                    percentageView.setText(message.progress() + "%");
                }
                statusView.setVisibility(View.INVISIBLE);
                break;
            // CREATE and any other state are handled like FAIL: the spinner and percentage are
            // hidden and the status icon is shown.
            default:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
        }

    }
    

    @Override
    protected void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemClick() {
    	
    	String filePath = fileMessageBody.getLocalUrl();
        File file = new File(filePath);
        // FileUtils.openFile receives context cast to Activity, so this row must be built with an
        // Activity context or the cast throws ClassCastException.
        if (file != null && file.exists()) {
            // open files if it already exists.
            FileUtils.openFile(file, (Activity) context);
        } else {
        	Toast.makeText(context, "startActivity EaseShowNormalFileActivity ", Toast.LENGTH_SHORT).show();
        }
        
    	
        // Tapping an incoming one-to-one file acks it as read after the open attempt, whether or
        // not the file existed. SDK errors are printed and ignored.
        if (message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()
                && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

}
