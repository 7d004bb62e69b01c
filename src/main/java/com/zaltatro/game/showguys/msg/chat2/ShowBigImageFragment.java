/*
 * Shows one chat image full screen, using the local path and message id passed in the fragment
 * arguments. onCreate reads the arguments, and onViewCreated then loads the file if it exists,
 * downloads the message attachment if it does not, or shows a placeholder when a download is
 * impossible. The download expects the data in a sibling file prefixed with temp_, which it
 * renames onto the image path on success. The chat client's callbacks post their view work to the
 * main thread. A tap on the photo calls finishActivity.
 */
package com.zaltatro.game.showguys.msg.chat2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.easeui.widget.photoview.EasePhotoView;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.util.MainThread;

import java.io.File;

public class ShowBigImageFragment extends BaseFragment {

    private ProgressDialog progressDialog;
    private String imagePath;
    private EasePhotoView photoView;
    /**
     * Drawable shown when no download can be tried and when a download fails.
     */
    private int placeholderResId = R.drawable.sg_img_beauty_1;
    /**
     * Id of the chat message whose attachment is fetched; a download is tried only if both this
     * and imagePath are non-null.
     */
    String messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay null, so onViewCreated falls through to the
        // placeholder.
        Bundle data = getArguments();
        if(data != null){
            imagePath = data.getString("IMG_URL");
            messageId = data.getString("MSG_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so no container is used to build the root view's layout
        // params.
        View layout = inflater.inflate(R.layout.sg_fragment_bigimage, null);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = (EasePhotoView)findViewById2(R.id.image);
        final ProgressBar loadLocalPb = (ProgressBar) findViewById2(R.id.pb_load_local);

        // A local file is preferred. A download is tried only when a message id and an image
        // path are known, otherwise the placeholder is shown.
        if (imagePath != null && new File(imagePath).exists()) {
            ImageLoader.loadSimple(photoView, imagePath);
        } else { //download the image
            if(messageId != null && imagePath != null){
                downloadImage(messageId);
            }else{
                photoView.setImageResource(placeholderResId);
            }
        }

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    @SuppressLint("NewApi")
    private void downloadImage(String messageId) {
        EMLog.e("ShowBigImage", "download with messageId: " + messageId);
        String str1 = "图片下载中";
        // The spinner stays up until a success or error callback dismisses it, because outside
        // touches cannot cancel it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(str1);
        progressDialog.show();

        File temp = new File(imagePath);
        // For example, an imagePath of /a/b/img.jpg gives /a/b/temp_img.jpg in the same directory.
        final String tempPath = temp.getParent() + "/temp_" + temp.getName();

        EMCallBack callback = new EMCallBack() {

            @Override
            public void onSuccess() {

                EMLog.e("ShowBigImage", "onSuccess");
                // The work is posted to the main thread because it touches the photo view and the
                // dialog.
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(tempPath);
                        // Moving the temp file onto imagePath means the next open of this image
                        // passes the exists() check and skips the download.
                        file.renameTo(new File(imagePath));
                        Log.i("ShowBigImage", imagePath);
                        ImageLoader.loadSimple(photoView, imagePath);
                        // The dialog is dismissed only while the fragment is not hidden.
                        if(!isHidden()){
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int error, String msg) {
                EMLog.e("ShowBigImage", "offline file transfer error:" + msg);
                // A partial temp file is deleted, but only if it exists and is a regular file.
                File file = new File(tempPath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }

                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHidden()) {
                            photoView.setImageResource(placeholderResId);
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                EMLog.d("ShowBigImage", "Progress: " + progress);
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHidden()) {
                            // Progress 40 would show the prefix followed by 40%.
                            progressDialog.setMessage("下载图片" + progress + "%");
                        }
                    }
                });
            }
        };

        // The callback is set on the message before downloadAttachment is called, so progress and
        // completion events from the download reach it.
        EMMessage msg = EMClient.getInstance().chatManager().getMessage(messageId);
        msg.setMessageStatusCallback(callback);
        EMLog.e("ShowBigImage", "downloadAttachement");

        EMClient.getInstance().chatManager().downloadAttachment(msg);
    }
}
