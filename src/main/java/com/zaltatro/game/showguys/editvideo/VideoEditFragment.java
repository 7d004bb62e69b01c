/*
 * Runs the video editing screen for one recorded clip draft: it reads the draft from the fragment
 * arguments, builds a GL preview player shared by a clip panel and an effect panel, and lets the
 * user set music, title, topic and an album option before saving or publishing. Publishing is a
 * chain of asynchronous steps: an EffectTask merges the draft into a result file, the file is
 * uploaded, and the returned code is sent with metadata and a Base64 thumbnail, after which the
 * draft record and cache are removed. One progress dialog is shared across the merge, upload and
 * publish steps. The uploading flag blocks a second chain from starting and is cleared on each
 * failure callback and on publish success.
 */
package com.zaltatro.game.showguys.editvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.ui.ConfirmDialog;
import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.data.row.TagItem;
import com.zaltatro.game.showguys.data.cache.SongCacheItem;
import com.zaltatro.game.showguys.data.cache.StaticCache;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.data.pojos.TopicEntity;
import com.zaltatro.game.showguys.data.pojos.VideoDraftEntity;
import com.zaltatro.game.showguys.editvideo.clip.ClipPanel;
import com.zaltatro.game.showguys.editvideo.clip.EffectPanelView;
import com.zaltatro.game.showguys.editvideo.clip.GlSurfacePlayerHolder;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.editvideo.widget.MusicImageView;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.globle.Callback;
import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.network.ResultCallback;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.DataResponse;
import com.zaltatro.game.showguys.response.StatusResponse;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.record.RecordFragment;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.CircleLoadingView;
import com.zaltatro.showguys.framework.widget.ResizeLayoutView;
import com.zaltatro.showguys.video.effect.OnEffectProgressListener;
import com.zaltatro.showguys.video.lyricpicture.Lyricpicture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频编辑主界面
 */
public class VideoEditFragment extends FragmentWorker implements View.OnClickListener {
    /**
     * Passed as the flag argument of every Logger.debug call in this class.
     */
    private static boolean logTag = true;
    /**
     * Created in initEditor from the draft and handed to both panels; it stays null until then,
     * which is why the lifecycle methods null-check it.
     */
    private GlSurfacePlayerHolder playerController;
    private EffectPanelView effectPanel;
    private ClipPanel clipPanel;

    private MusicImageView musicCover;
    private View clearTopicButton;
    private View editLayout;
    private View musicLayout;
    private TextView musicTitle;
    private EditText titleEdit;
    private TextView topicText;
    private CheckBox pushAlbumCheck;

    /**
     * Read from the "KEY_DRAFT" argument; title, album choice and topic are written back into it
     * from the UI before a publish or a draft save.
     */
    private VideoClipDraft draft;
    private ViewStub timeEffectStub;
    private ViewStub clipPanelStub;
    private GLSurfaceView playerView;
    /**
     * When true, initEditor restores the saved title, album choice and topic, saveDraft prunes
     * stray mp4 files, and a confirmed exit reopens recording with sourceDraft.
     */
    private boolean openCamera = false;
    private Dialog progressDialog;
    /**
     * Set when generateVideo starts and cleared by every failure callback and by publish success,
     * so a second publish tap during the chain is ignored.
     */
    private boolean uploading = false;
    /**
     * Path of the merged video; assigned in generateVideo and read by the upload, the thumbnail
     * and the album copy.
     */
    private String resultFile;
    /**
     * Set to true by the music, cut and effect buttons and to false by publish; while false, an
     * existing result file is uploaded again instead of being merged anew.
     */
    private boolean regenerateVideo = true;
    private EffectTask videoMerger;
    private CircleLoadingView progressLoadingView;
    private TextView progressTips;
    /**
     * Highest percent shown so far; it is reset to 0 before each merge so the bar only moves
     * forward.
     */
    private int mergeProgress = 0;  //拼接进度
    private VideoClipDraft sourceDraft;
    private NewLyricView lyricView;
    private LyricManager lyricManager;
    /**
     * Receives the merge callbacks of videoMerger and continues the publish chain on success.
     */
    private OnEffectProgressListener effectProgressListener = new OnEffectProgressListener() {

        @Override
        public void onProgress(int max, int progress) {
            Logger.debug(logTag, "mergeResultVideoFile onProgress  max ：progreess " + max + " ：" + progress);
            // Converts to percent and caps it at 99, so 100 is never shown for the merge alone;
            // for example max 400 and progress 150 gives 37, which is shown only if it is above
            // the last value.
            int progressTemp = progress * 100 / max;
            if (progressTemp > mergeProgress) {
                if (progressTemp > 99) {
                    progressTemp = 99;
                }
                updateProgress(100, progressTemp);
                mergeProgress = progressTemp;
            }
        }

        @Override
        public void onSuccess() {
            Logger.debug(logTag, "mergeResultVideoFile  onSuccess");
            // The merged file is already at resultFile, so the chain moves straight on to the
            // upload with uploading still true.
            uploadVideo(resultFile);
            ToastUtils.show("视频生成成功");
        }

        @Override
        public void onFail() {
            // Clearing the flag lets the user tap publish again after a failed merge.
            uploading = false;
            Logger.debug(logTag, "mergeResultVideoFile onFail");
            dismissProgressDialog();
            ToastUtils.show("视频生成失败，请重试");
        }
    };

    /**
     * Opens the editor with the camera flag off.
     */
    public static void openEditor(Context context, VideoClipDraft draft) {
        openEditor(context, draft, false);
    }

    /**
     * The two bundle keys are read back in onCreate; ActivityNavigator starts an activity that
     * hosts this fragment class.
     */
    public static void openEditor(Context context, VideoClipDraft draft, boolean needOpenNewCamera) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_DRAFT", draft);
        bundle.putBoolean("KEY_OPEN_CAMERA", needOpenNewCamera);
        ActivityNavigator.startActivity(context, VideoEditFragment.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            draft = (VideoClipDraft) bundle.getParcelable("KEY_DRAFT");
            openCamera = bundle.getBoolean("KEY_OPEN_CAMERA");
        }
        // Without a draft the activity is closed; onViewCreated also returns early in this case,
        // so no views are bound.
        if (draft == null) {
            ToastUtils.show("mVideoClipDraft is null");
            finishActivity();
            return;
        }
        // Snapshot taken before any edit is written into draft; confirmExit hands it back to
        // RecordFragment.
        if (openCamera) {
            sourceDraft = draft.copy();
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Any existing flag.png in the draft folder is deleted first, so the existence check
        // normally passes and the file is rebuilt from raw resource flag2x on each creation.
        final String flagparth = draft.getStorageDir()+"flag.png";
        if (FileUtils2.exists2(flagparth)) FileUtils2.deleteRecursive(flagparth);
        if (! FileUtils2.exists2(flagparth)) {
            InputStream is = getResources().openRawResource(R.raw.flag2x);
            Bitmap mBitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Lyricpicture ly = new Lyricpicture(0,0);
            ly.saveMyBitmap(flagparth, mBitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_edit, container, false);
    }

    @Override
    public boolean canPopBack() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Each helper is null-checked because initEditor never runs when the draft was missing.
        super.onDestroyView();
        if (playerController != null)
            playerController.release();
        if (effectPanel != null)
            effectPanel.quit();
        if (clipPanel != null)
            clipPanel.quit();
        if (videoMerger != null)
            videoMerger.shutdown();
    }


    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        // Both actions are handled in handleBroadcast; the finish action is also sent by this
        // screen after a publish or a draft save.
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_PICK_SONG_SUCCESS");
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        if (TextUtils.equals(action, "com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_PICK_SONG_SUCCESS")) {
            // The picked song travels through StaticCache under "key_pick_song"; only an EDIT-mode
            // pick is applied, but the entry is popped in every case so a stale pick is not
            // applied again.
            SongCacheItem cache = (SongCacheItem) StaticCache.getInstance().peek("key_pick_song");
            if (cache != null && cache.mode == SongCacheItem.EditMode.EDIT) {
                if (playerController != null)
                    playerController.setBackgroundMusic(cache.song);
                if (cache.song != null) {
                    musicTitle.setText(cache.song.name);
                    ImageLoader.loadSimple(musicCover.getIvBg(), cache.song.picUrl);
                    musicLayout.setVisibility(View.VISIBLE);
                }
            }
            StaticCache.getInstance().pop("key_pick_song");
        } else if (TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE", action)) {
            finishActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (draft == null) {
            return;
        }
        // From API 19 the status bar is translucent (set in onCreate), so a spacer view is sized
        // to the status bar height to keep content below it.
        if (Build.VERSION.SDK_INT >= 19) {
            View statusBar = findViewById2(R.id.sg_iv_fit_view);
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            int height = ResizeLayoutView.getStatusBarHeight(getActivity());
            params.height = height;
            statusBar.setLayoutParams(params);
        }
        // Views must be bound before the listeners and the editor, which use the bound fields and
        // view stubs.
        bindViews();
        bindListeners();
        initEditor();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // Message 1 rebuilds the editor, creating a new player controller, new panels and a
            // new merger.
            case 1:
                initEditor();
                break;
        }
    }

    /**
     * The two ViewStubs are not inflated here; they are handed to the panels in initEditor.
     */
    private void bindViews() {
        musicCover = (MusicImageView) findViewById2(R.id.sg_iv_music);
        clearTopicButton = findViewById2(R.id.sg_btn_clear_topic);
        editLayout = findViewById2(R.id.sg_layout_edit);
        musicLayout = findViewById2(R.id.sg_layout_music);
        musicTitle = (TextView) findViewById2(R.id.sg_tv_music);
        titleEdit = (EditText) findViewById2(R.id.sg_ev_title);
        topicText = (TextView) findViewById2(R.id.sg_tv_topic);
        pushAlbumCheck = (CheckBox) findViewById2(R.id.sg_cb_push_album);
        timeEffectStub = (ViewStub) findViewById2(R.id.vs_time_effect);
        clipPanelStub = (ViewStub) findViewById2(R.id.video_clip_panel);
        lyricView = (NewLyricView) findViewById2(R.id.view_lyric);
        playerView = (GLSurfaceView) findViewById2(R.id.gl_player);
    }

    private void bindListeners() {
        // A TextView must be selected for marquee scrolling to run.
        musicTitle.setSelected(true);
        musicTitle.setOnClickListener(this);
        findViewById2(R.id.sg_btn_back).setOnClickListener(this);
        findViewById2(R.id.sg_btn_cut).setOnClickListener(this);
        findViewById2(R.id.sg_btn_effect).setOnClickListener(this);
        findViewById2(R.id.sg_btn_save_draft).setOnClickListener(this);
        findViewById2(R.id.sg_btn_publish).setOnClickListener(this);
        findViewById2(R.id.sg_layout_topic).setOnClickListener(this);
        musicCover.setOnClickListener(this);
        clearTopicButton.setOnClickListener(this);
    }

    /**
     * Both panels call this when dismissed to show the edit controls again, which the cut and
     * effect buttons hide.
     */
    private Callback editVisibilityListener = new Callback() {
        @Override
        public void onDone() {
            editLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Builds the player from the draft, hands it to both panels, sets the music and lyrics,
     * restores saved fields for a reopened draft, and creates the merger on a 100-step progress
     * scale.
     */
    private void initEditor() {
        playerController = new GlSurfacePlayerHolder(draft);
        effectPanel = new EffectPanelView(timeEffectStub, playerController);
        clipPanel = new ClipPanel(clipPanelStub, playerController);
        playerController.setGlSurfaceView(playerView);
        effectPanel.setDismissListener(editVisibilityListener);
        clipPanel.setDismissListener(editVisibilityListener);
        clipPanel.setFromDraftPage(openCamera);

        topicText.setText("#添加话题");

        // Background music overrides the original music for the player, the title and the cover,
        // while lyrics are loaded only from the original music.
        if (draft.originMusic == null && draft.getBgMusic() == null) {
            musicTitle.setText("添加配乐");
        } else {
            MusicEntity entity = draft.originMusic;

            if (draft.getOriginMusic() != null) {
                loadLyric(draft.getOriginMusic().rangeStart, draft.getOriginMusic().rangeEnd,draft.getOriginMusic().lyricPath);
            }

            if (draft.getBgMusic() != null) {
                entity = draft.getBgMusic();
            }

            if (entity != null) {
                playerController.setBackgroundMusic(entity);
                // lyricManager is still null here when no lyric path was loaded.
                playerController.setLyricManager(lyricManager);
            }

            musicTitle.setText(entity.name);
            ImageLoader.loadSimple(musicCover.getIvBg(), entity.picUrl);
        }

        // Only a draft opened with the camera flag gets its saved title, album choice and topic
        // back; otherwise the topic is reset and the title is left empty.
        if (openCamera) {
            if (!TextUtils.isEmpty(draft.getTitle())) {
                titleEdit.setText(draft.getTitle());
                titleEdit.setSelection(titleEdit.getText().length());
            }
            pushAlbumCheck.setChecked(draft.isPushToAlbum());
            if (draft.getTopic() != null) {
                topicText.setText(draft.getTopic().title);
                topicText.setTag(draft.getTopic());
                clearTopicButton.setVisibility(View.VISIBLE);
            } else {
                topicText.setText("#添加话题");
                topicText.setTag(null);
                clearTopicButton.setVisibility(View.GONE);
            }
        } else {
            topicText.setText("#添加话题");
            topicText.setTag(null);
            clearTopicButton.setVisibility(View.GONE);
        }

        videoMerger = new EffectTask();
        videoMerger.setProgressListener(100, effectProgressListener);
    }

    /**
     * Does nothing for an empty path; otherwise it styles lyricView, binds it to the LyricManager
     * singleton, seeks to the range start and limits playback to the range. Any Throwable is only
     * printed, so a broken lyric file does not stop the editor from opening.
     */
    private void loadLyric(long startTime, long endTime, String lyricPath) {
        if (!TextUtils.isEmpty(lyricPath)) {
            try {
                lyricManager = LyricManager.getInstance();
                lyricView.setMaxRows(3);
                lyricView.setTextSize(DensityUtil.dip2px(getActivity(), 16.0f));
                lyricView.setSlideLyricRowMargin(DensityUtil.dip2px(getActivity(), 0.0f));
                lyricView.setFrontColor(this.getResources().getColor(R.color.color_b2000a));
                lyricView.setPlayLyricHighlightBgColor(0);
                lyricView.setBackgroundColor(0);
                lyricView.setPlayLyricBgHighlight(true);
                lyricManager.setLyricView(lyricView);

                LyricInfo lyricInfo = lyricManager.loadLyric(lyricPath);
                if (lyricInfo != null) {
                    if (lyricInfo.lyricData != null) {
                        lyricManager.setLyrics(lyricInfo.lyricData);
                        lyricView.setLyricData(lyricInfo.lyricData);
                        // The view is shown only when lyric data was actually parsed.
                        lyricView.setVisibility(View.VISIBLE);
                    }
                }
                lyricManager.seekTo(startTime);
                lyricView.setPlayRange(startTime, endTime);

            } catch (Throwable e) { e.printStackTrace(); }
        }
    }

    /**
     * Every editing action (music, cut, effect) marks the merged file as stale; publish clears the
     * mark just before it starts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sg_btn_back:
                handleBack();
                hideKeyboard();
                break;

            // In this handler a music tap only hides the keyboard and marks the video as stale.
            case R.id.sg_tv_music:
            case R.id.sg_iv_music:
                hideKeyboard();
                regenerateVideo = true;
                break;

            case R.id.sg_btn_cut:
                regenerateVideo = true;
                // The edit controls stay hidden while a panel is open and come back through
                // editVisibilityListener.
                editLayout.setVisibility(View.GONE);
                clipPanel.toggle();
                hideKeyboard();
                break;

            case R.id.sg_btn_effect:
                regenerateVideo = true;
                editLayout.setVisibility(View.GONE);
                effectPanel.toggleBottom();
                hideKeyboard();
                break;

            case R.id.sg_layout_topic:
                showTopicPicker();
                hideKeyboard();
                break;

            case R.id.sg_btn_clear_topic:
                topicText.setText("#添加话题");
                topicText.setTag(null);
                clearTopicButton.setVisibility(View.GONE);
                hideKeyboard();
                break;

            case R.id.sg_btn_save_draft:
                saveDraft();
                hideKeyboard();
                break;

            case R.id.sg_btn_publish:
                regenerateVideo = false;
                publish();
                hideKeyboard();
                break;
        }
    }

    /**
     * Entry point of the publish chain; the uploading flag makes repeated taps no-ops until the
     * chain ends.
     */
    private void generateVideo() {
        if (uploading)
            return;

        uploading = true;
        showProgressDialog("视频生成中");

        // A file is reused only if it exists and has not been marked stale; otherwise a new path
        // is taken from the draft, the progress is reset, and the chain continues in
        // effectProgressListener.
        if (FileUtils2.exists2(resultFile) && !regenerateVideo) {
            uploadVideo(resultFile);
        } else {
            resultFile = draft.newResultFilePath();
            mergeProgress = 0;
            videoMerger.execute(draft, resultFile);
        }
    }

    /**
     * Requires at least one part; UI values are copied into the draft first because publishVideo
     * reads the title, topic and album choice from it.
     */
    private void publish() {
        if (draft == null || !draft.hasParts()) {
            ToastUtils.show("发布失败");
            return;
        }

        draft.setTitle(titleEdit.getText().toString());
        draft.setPushToAlbum(pushAlbumCheck.isChecked());
        draft.setTopic((TopicEntity) topicText.getTag());

        generateVideo();
    }

    /**
     * Copies the result into dcimDir under the same file name, only if requested and not already
     * there, then runs a media scan on the copy; a failed copy shows nothing.
     */
    private void saveToAlbum(boolean isPushToAlbum) {
        String albumResultFile = StoragePaths.dcimDir + new File(resultFile).getName();
        if (isPushToAlbum && !FileUtils2.exists2(albumResultFile)) {
            boolean copy = FileUtils2.copyFile(resultFile, albumResultFile);
            if (copy) {
                MediaScannerConnection.scanFile(AppController.getInstance().getContext(), new String[]{albumResultFile}, null, null);
                ToastUtils.show("视频保存至" + StoragePaths.dcimDir + " 文件夹中");
            }
        }
    }

    /**
     * Resets the dialog with a new tip, maps upload progress into the bar, and on success passes
     * the server code to publishVideo.
     */
    private void uploadVideo(String resultFile) {
        Log.i("ndk-log", "startUpload");
        String dstFile=resultFile;
        showProgressDialog("视频上传中...");
        ShowGuysApi.uploadFile(new File(dstFile), new ResultCallback<StatusResponse>() {
            // Starting at -1 means the first report, even 0, is always shown.
            long last = -1L;
            @Override
            public void onProgress(long total, long progress) {
                if(last != progress){
                    // Upload progress is mapped into the 0–95 band of the dialog, leaving 97–100
                    // for the publish steps. For example, total 1000 and progress 250 gives 23.
                    // The value is updated only when the reported progress changes.
                    updateProgress(100, (int)(progress*95 / total));
                    last =progress;
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                uploading = false;
                dismissProgressDialog();
                ToastUtils.show(msg);
                ToastUtils.show("可存为草稿后在草稿箱提交作品");
                // Error code 1001 also shows dialog 9, posted to the UI thread; the publish step
                // shows the same dialog for the same code.
                if (errorCode == 1001) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DialogHolder.getInstance(VideoEditFragment.this).showDialog(9);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(StatusResponse response) {
                // code2 from the upload response is passed as the video hash for the publish
                // request.
                String code2 = response.getCode2();
                publishVideo(code2);
            }

            @Override
            public void onError(int networkCode) {
                uploading = false;
                dismissProgressDialog();
                ToastUtils.show("网络异常，请检查网络");
                ToastUtils.show("上传失败，可存为草稿后在草稿箱提交作品");
            }
        });
    }

    /**
     * Takes the frame at time 0 of resultFile, compresses it to JPEG at quality 50 and returns it
     * Base64 encoded with the DEFAULT flags, which wrap lines.
     */
    public  String buildThumbnail(){
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(resultFile);
        //第一帧
        Bitmap thumb = metadataRetriever.getFrameAtTime(0);
        try {
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        String basedThumb = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return basedThumb;
    }
    /**
     * Background music again overrides the original music; without music the hash and name are
     * empty strings, and without a topic the id is 0 and the name empty. Duration is cast to int
     * and then divided by 1000, so 15500 becomes 15.
     */
    private void publishVideo(String hashCode) {
        VideoDraftEntity publishVideoEntity = new VideoDraftEntity();
        MusicEntity musicEntity = draft.getOriginMusic();
        if(draft.getBgMusic() != null){
            musicEntity = draft.getBgMusic();
        }
        publishVideoEntity.setBgmHash(null == musicEntity ? "" :musicEntity.hashKey);
        publishVideoEntity.setBgmName(null == musicEntity ? "" :musicEntity.name);
        publishVideoEntity.setVideoHash(hashCode);
        TopicEntity topicEntity = draft.getTopic();
        publishVideoEntity.setTopicId(topicEntity == null ? 0 : topicEntity.topicId);
        publishVideoEntity.setTopicName(topicEntity == null ? "" : topicEntity.title);
        publishVideoEntity.setThumb( buildThumbnail());
        publishVideoEntity.setDuration((int) draft.getDuration()/1000);
        publishVideoEntity.setDescription(draft.getTitle());

        // The draft's part count is sent along with the entity.
        ShowGuysApi.uploadVideo(publishVideoEntity, draft.getPartCount(), new ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse response) {
                // After success the bar steps through 97, 99 and 100 as the album copy, the draft
                // record deletion and the cache removal complete.
                updateProgress(100, 97);
                saveToAlbum(draft.isPushToAlbum());
                VideoDraftDao.getInstance().deleteByPath(draft.getConfigFilePath());
                VideoDraftDao.getInstance().close3();
                updateProgress(100, 99);
                FileUtils2.deleteRecursive(draft.getCacheDir());
                updateProgress(100, 100);
                dismissProgressDialog();
                ToastUtils.show("发布成功");

                // Without a session user, dialog 9 is posted to the UI thread; otherwise the
                // user's status is set to 2.
                if (UserSession.getPreferences().getUser() == null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DialogHolder.getInstance(VideoEditFragment.this).showDialog(9);
                        }
                    });
                } else {
                    UserSession.getPreferences().getUser().setStatus(2);
                }

                uploading = false;
                // Flag cleared before the finish broadcast, which comes back through
                // handleBroadcast and closes the activity.
                sendAction("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE");
            }

            @Override
            public void onError(int networkCode) {
                dismissProgressDialog();
                uploading = false;
                if(networkCode == 1001) {
                    ToastUtils.show("登录超时，请重新登录");
                    DialogHolder.getInstance(VideoEditFragment.this).showDialog(9);
                } else {
                    ToastUtils.show("网络异常，请检查网络");
                    ToastUtils.show("可存为草稿后在草稿箱提交作品");
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to DialogHolder, which shows the dialogs opened from this screen.
        DialogHolder.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Skipped once the activity is gone; the dialog is built once on the UI thread as a
     * full-screen, non-cancelable window, and each call resets the bar to 0 of 100 and replaces
     * the tip.
     */
    private void showProgressDialog(final String tips) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        Logger.debug(logTag, "tips " + tips);
        post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity(), R.style.sg_style_full_screen_trans_dialog);
                    progressDialog.setContentView(R.layout.sg_dialog_publish);
                    progressLoadingView = (CircleLoadingView) progressDialog.findViewById(R.id.sg_pb_publish);
                    progressLoadingView.show();
                    progressTips = (TextView) progressDialog.findViewById(R.id.sg_pb_publish_tips);
                    WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    progressDialog.getWindow().setAttributes(lp);
                    progressDialog.setCancelable(false);
                }
                if (progressLoadingView != null) {
                    progressLoadingView.show();
                    progressLoadingView.setMax(100);
                    progressLoadingView.setProgress(0);
                }
                progressTips.setText(tips);
                progressDialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread so merge and upload callbacks can call it; it does nothing until the
     * dialog has been built.
     */
    public void updateProgress(final int max, final int progress) {
        post(new Runnable() {
            @Override
            public void run() {
                if (progressLoadingView != null) {
                    progressLoadingView.setMax(max);
                    progressLoadingView.setProgress(progress);
                }
            }
        });
    }

    /**
     * Dismiss keeps the instance, so showProgressDialog can reuse it in the next chain.
     */
    private void dismissProgressDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Copies the UI values into the draft and then, in a posted task, writes the draft JSON,
     * records its path in VideoDraftDao and sends the update and finish broadcasts.
     */
    private void saveDraft() {
        if (draft == null)
            return;

        draft.setTitle(titleEdit.getText().toString());
        draft.setPushToAlbum(pushAlbumCheck.isChecked());
        draft.setTopic((TopicEntity) topicText.getTag());

        postTask(new Runnable() {
            @Override
            public void run() {
                String filePath = draft.getConfigFilePath();
                boolean result = FileUtils2.writeFile(filePath, VideoClipDraft.toJson(draft), false);
                // A failed write is tried once more before giving up.
                if (! result) {
                    result = FileUtils2.writeFile(filePath, VideoClipDraft.toJson(draft), false);
                }
                if (result) {
                    if (openCamera) {
                        File cacheFile = new File(draft.getCacheDir());
                        HashMap<String, VideoPart> tempMap = new HashMap<String, VideoPart>();
                        if (draft.hasParts()) {
                            for (VideoPart part : draft.getVideoParts()) {
                                if (part != null) {
                                    tempMap.put(part.filePath, part);
                                }
                            }
                        }
                        // For a camera-flow draft, an mp4 in the cache folder is kept only if it
                        // is a part file and is not draft.resultFile; for example with part a.mp4
                        // and stray b.mp4, b.mp4 is deleted.
                        for (String name : cacheFile.list()) {
                            String file = new File(cacheFile, name).getAbsolutePath();
                            if (!TextUtils.isEmpty(name) && name.endsWith(".mp4")) {
                                boolean isContainFile = false;
                                if (! TextUtils.equals(draft.resultFile, file) && tempMap.containsKey(file))
                                    isContainFile = true;
                                if (!isContainFile)
                                    FileUtils2.deleteRecursive(file);
                            }
                        }
                    }
                    TagItem table = new TagItem();
                    table.label = filePath;
                    // A return value above 0 from save counts as success; otherwise the failure
                    // toast is shown.
                    result = VideoDraftDao.getInstance().save(table) > 0;
                    VideoDraftDao.getInstance().close3();
                }
                if (!result) {
                    ToastUtils.show("保存草稿失败，请重试");
                } else {
                    // The update broadcast carries the draft itself, and the finish action then
                    // closes this screen.
                    Intent it = new Intent();
                    it.setAction("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_UPDATE_VIDEODRAFT");
                    it.putExtra("draft", draft);
                    sendLocalBroadcast(it);
                    sendAction("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE");
                }
            }
        });
    }

    /**
     * Request code 1 with result 1 confirms; in the camera flow the result file is deleted when
     * the clip panel has a result path, and recording reopens with sourceDraft before the activity
     * finishes.
     */
    private void confirmExit() {
        ConfirmDialog dialog = new ConfirmDialog(getContext(), "返回上一步将清空所有编辑操作，是否返回上一步？", 1);
        dialog.setCallback(new ConfirmDialog.DialogCallback() {
            @Override
            public void onResult(int requestCode, int result, Object tag) {
                if (requestCode == 1) {
                    if (result == 1) {
                        if (openCamera) {
                            if (!TextUtils.isEmpty(clipPanel.getResultPath())) {
                                FileUtils2.deleteRecursive(draft.resultFile);
                            }
                            RecordFragment.start(getActivity(), sourceDraft);
                        }
                        finishActivity();
                    }
                }
            }
        });
        CommonUtils.showDialogThrottled(getContext(), dialog);
    }

    /**
     * Back is always consumed; handleBack asks only when the edit controls are visible, so while a
     * panel is open back does nothing here.
     */
    @Override
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    private void handleBack() {
        if (editLayout.getVisibility() == View.VISIBLE)
            confirmExit();
    }

    /**
     * The player follows the fragment's resume and pause so preview playback stops in the
     * background.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerController != null)
            playerController.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerController != null)
            playerController.pause();
    }

    /**
     * The chosen topic is stored as the tag of topicText, which publish and saveDraft read back; a
     * null selection only shows a toast.
     */
    private void showTopicPicker() {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        TopicDialog dialog = new TopicDialog(getActivity());
        dialog.setOnTopicListener(new TopicDialog.OnTopicListener() {
            @Override
            public void onTopicSelected(TopicEntity entity) {
                if (entity != null) {
                    if (topicText != null) {
                        topicText.setText("#" + entity.title);
                    }
                    topicText.setTag(entity);
                    clearTopicButton.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.show("话题选择失败");
                }
            }
        });
        dialog.show();
    }

}
