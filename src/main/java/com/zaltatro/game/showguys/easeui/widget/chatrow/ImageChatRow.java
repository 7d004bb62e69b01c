/*
 * Extends the file row to show an image message's thumbnail and to open a full-size viewer on tap.
 * bindData picks a thumbnail path and hands it to loadThumbnail. That method serves the bitmap
 * from the shared BitmapCache or decodes it on an AsyncTask, then caches the result under the same
 * path. Received rows show a placeholder while the SDK is still fetching the thumbnail. Sent rows
 * also get the inherited send-status display through updateStatus.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.easeui.cache.BitmapCache;
import com.zaltatro.game.showguys.easeui.utils.ChatUtils;
import com.zaltatro.game.showguys.easeui.utils.ImageUtils;
import com.zaltatro.game.showguys.msg.chat2.ShowBigImageFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;

import java.io.File;

public class ImageChatRow extends FileChatRow {

    /**
     * Set in bindData and read by onItemClick and the background decode, so both rely on bindData
     * having run first.
     */
    private EMImageMessageBody imageMessageBody;
    protected ImageView imageView;

    /**
     * Maximum width and height handed to decodeScaleImage for every thumbnail decode.
     */
    private int maxImageSize = 300;

    public ImageChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    
    @Override
    protected void inflateLayout() {
    	
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_picture
                : R.layout.ease_row_sent_picture, this);
        
    }

    @Override
    protected void findViews() {
        // Only the percentage and image views are looked up, so the name, size and state fields
        // from FileChatRow stay null. This works because this bindData replaces the parent's and
        // never touches them.
        percentageView = (TextView) findViewById(R.id.percentage);
        imageView = (ImageView) findViewById(R.id.image);
    }
    
    @Override
    protected void bindData() {
        imageMessageBody = (EMImageMessageBody) message.getBody();
        // received messages
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // While the thumbnail is DOWNLOADING or PENDING, the row shows the placeholder and
            // loading indicator and skips decoding on this bind.
            if (imageMessageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING
                    || imageMessageBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                imageView.setImageResource(R.drawable.sg_img_singer_default);
                showLoading();
            } else {
                // thumbnail is not being downloaded, load it
            	progressBar.setVisibility(View.GONE);
                percentageView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.sg_img_singer_default);
                String thumbPath = imageMessageBody.thumbnailLocalPath();
                // If nothing exists at the SDK's thumbnail path, the code switches to a thumbnail
                // path derived from the full image's local URL.
                if (!new File(thumbPath).exists()) {
                    thumbPath = ImageUtils.getThumbnailPath(imageMessageBody.getLocalUrl());
                }
                loadThumbnail(thumbPath, imageView, imageMessageBody.getLocalUrl(), message);
            }
            return;
        }

        // send messages
        String filePath = imageMessageBody.getLocalUrl();
        // Sent images always use the derived thumbnail path. loadThumbnail falls back to the full
        // local file when no thumbnail file exists.
        String thumbPath = ImageUtils.getThumbnailPath(imageMessageBody.getLocalUrl());
        loadThumbnail(thumbPath, imageView, filePath, message);
        
        updateStatus();
    }

    @Override
    protected void refresh() {
         // Call FileChatRow refresh
        super.refresh();
    }

    @Override
    protected void onItemClick() {
        
        File file = new File(imageMessageBody.getLocalUrl());
        // When the full-size file is on disk, the viewer gets only IMG_URL. Otherwise it also
        // receives MSG_ID so it has the message id to work with.
        if (file.exists()) {
        	Bundle bundle = new Bundle();
        	
        	Uri uri = Uri.fromFile(file);
			
			bundle.putString("IMG_URL", imageMessageBody.getLocalUrl());
			
			ActivityNavigator.startActivity(getContext(), ShowBigImageFragment.class,bundle);
			
        }else {
            // The local full size pic does not exist yet.
        	String msgId = message.getMsgId();
        	Bundle bundle = new Bundle();
        	
        	bundle.putString("MSG_ID", msgId);

			bundle.putString("IMG_URL", imageMessageBody.getLocalUrl());
			
			ActivityNavigator.startActivity(getContext(), ShowBigImageFragment.class,bundle);
        	
        }
    }

    /**
     * load image into image view
     *
     * @param thumbernailPath
     * @param view
     * @return always true
     */
    private boolean loadThumbnail(String thumbernailPath, ImageView view, final String localFullSizePath, final EMMessage message) {
        // The cache key is the requested thumbnail path, even when the bitmap came from a fallback
        // file, so later binds with that path hit the cache.
        Bitmap bitmap = BitmapCache.getInstance().get(thumbernailPath);
        if (bitmap != null) {
        	view.setImageBitmap(bitmap);
        } else {
            new AsyncTask<Object, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... args) {
                    // Fallback order is the requested path, then the SDK thumbnail path, then the
                    // full-size local file for sent messages only. If none exists the result is
                    // null.
                    File file = new File(thumbernailPath);
                    Bitmap bitmap = null;
                    if (file.exists()) {
                        bitmap = ImageUtils.decodeScaleImage(thumbernailPath, maxImageSize, maxImageSize);
                    } else {
                        if (new File(imageMessageBody.thumbnailLocalPath()).exists())
                            bitmap = ImageUtils.decodeScaleImage(imageMessageBody.thumbnailLocalPath(), maxImageSize,
                                    maxImageSize);
                        else {
                            if (message.direct() == EMMessage.Direct.SEND) {
                                if (localFullSizePath != null && new File(localFullSizePath).exists()) {
                                    bitmap = ImageUtils
                                            .decodeScaleImage(localFullSizePath, maxImageSize, maxImageSize);
                                }
                            }
                        }
                    }
                    return bitmap;
                }

                protected void onPostExecute(Bitmap image) {
                    if (image != null) {
                        view.setImageBitmap(image);
                        BitmapCache.getInstance().put(thumbernailPath, image);
                    } else {
                        // When nothing could be decoded and the message status is FAIL, a new
                        // thumbnail download starts on a separate thread, but only while the
                        // network is connected. The view is not updated here.
                        if (message.status() == EMMessage.Status.FAIL) {
                            if (ChatUtils.isConnected(activity)) {
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        EMClient.getInstance().chatManager().downloadThumbnail(message);
                                    }
                                }).start();
                            }
                        }
                    }
                }

            }.execute();

        }
        return true;
    }

}
