/*
 * Drives segmented camera recording for a VideoClipDraft. CameraTimer counts progress and decides
 * when segments open and close, the Recorder writes one file per segment, and the draft keeps one
 * VideoPart per file. startSegment starts the timer, and the timer's onStart adds a part and
 * starts the recorder on the worker. Closing runs from timer stop through onSegmentAdded, a
 * delayed recorder stop and onRecordStop to onRecordStopped, which stamps the part's times. When
 * pendingEdit is set, that chain ends in mergeAndEdit, which joins the part files and opens the
 * editor. A draft that arrives with parts is a supplementary recording: files from earlier
 * sessions are kept when segments are removed or cleared.
 */
package com.zaltatro.game.showguys.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ImageFormat;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.editvideo.VideoEditFragment;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoEffect;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.record.recorder.Recorder;
import com.zaltatro.game.showguys.record.recorder.RecorderFactory;
import com.zaltatro.game.showguys.record.recorder.RecordParams;
import com.zaltatro.game.showguys.record.recorder.Speed;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.ListLoadingView1;
import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.record.camera.CameraImp;
import com.zaltatro.showguys.video.record.camera.CameraImpFactory;
import com.zaltatro.showguys.video.videoutils.FfmpegCutMergeUtils;

import java.io.File;
import java.util.ArrayList;

public class RecordController {

    private Context context;
    private CameraTimer cameraTimer;
    private CameraImp camera;

    private Dialog loadingDialog;

    private Recorder recorder;

    /**
     * Set by onFinish or toggleRecording when recording should end in the editor. onRecordStopped
     * checks it after the recorder stops, runs mergeAndEdit and clears it.
     */
    private volatile boolean pendingEdit = false;
    /**
     * Never null after the constructor, which creates an empty draft when none is given.
     */
    private VideoClipDraft clipDraft;
    // 只有首次进入编辑拷贝素材过来录制，后面都是使用素材地址
    private volatile boolean needCopyMaterials = true;

    // 是否为补录
    private volatile boolean hasExistingParts = false;
    // 已补录片段数
    private volatile int addedSegmentCount = 0;
    // 已补录视频合成的视频源地址
    private String previousMergedPath;
    // 拷贝前素材音频的原始地址
    private volatile String originSongSource;
    /**
     * Path of the background song before copyMaterials pointed the draft at its copy;
     * onSegmentsCleared puts it back.
     */
    private volatile String bgSongSource;


    /**
     * Callbacks from CameraTimer; every time value is in ms, cast to int.
     */
    public interface RecordProgressListener {
        /**
         * 拍摄进度变化时候的回调
         *
         * @param ke        倒计时类
         * @param curTime   当前进度
         * @param totalTime 总时间
         */
        void onTick(CameraTimer ke, int curTime, int totalTime);

        /**
         * 拍摄结束时的回调
         *
         * @param ke 倒计时类
         */
        void onFinish(CameraTimer ke);


        /**
         * Comes before any tick of the new segment, because MAIN_STARTED is queued ahead of the
         * first MAIN_TICK.
         */
        void onStart(CameraTimer cameraTimer);

        /**
         * Also fired once per saved part when restoreFromDraft replays a draft.
         */
        void onSegmentAdded(CameraTimer cameraTimer, int curTime, int totalTime);

        /**
         * Fired after every removeLastSegment, even when the timer had no segment left.
         */
        void onLastSegmentRemoved(CameraTimer cameraTimer, int progress, int max);

        /**
         * progress is always 0.
         */
        void onSegmentsCleared(CameraTimer cameraTimer, int progress, int max);

    }

    /**
     * Whether the draft arrived with parts fixes the supplementary mode for this controller's
     * whole life. The recorder is sized 480x864 while the camera previews NV21 at 720x1280; each
     * segment's RecordParams repeats the 480x864 size.
     */
    public RecordController(Context context, VideoClipDraft clipDraft) {
        this.context = context;

        if (clipDraft == null) clipDraft = new VideoClipDraft();
        if (clipDraft.hasParts()) {
            hasExistingParts = true;
        }

        this.clipDraft = clipDraft;

        recorder = RecorderFactory.create(RecorderFactory.RecorderType.JAKE);
        recorder.setSize(480, 864);
        camera = CameraImpFactory.getCameraImp(context);
        camera.setParameters(CameraImp.CameraImpParametersBuilder.create()
                .setPreviewFormat(ImageFormat.NV21)
                .setPreviewSize(new CameraImp.Size(720, 1280))
                .build());

        recorder.setCamera(camera);
        recorder.setRecordListener(recorderListener);

        cameraTimer = new CameraTimer();
        cameraTimer.addListener(timerListener);

    }

    /**
     * Added in the constructor before any addTimerListener call, so it runs ahead of listeners
     * added later.
     */
    private RecordProgressListener timerListener = new RecordProgressListener() {
        // 测试代码
        long startTime;

        @Override
        public void onStart(final CameraTimer cameraTimer) {
            // 测试代码
            startTime = System.currentTimeMillis();

            // Each segment gets a fresh path from the draft. The part is added before any file
            // exists, and onRecordStopped removes it again if no file was written.
            final String outFile = clipDraft.newPartFilePath();

            VideoPart videoPart = new VideoPart();
            videoPart.filePath = outFile;
            clipDraft.addVideoPart(videoPart);
            // Recording starts on the worker, and the speed is read back from the timer, so the
            // recorder and the progress count use the same Speed.
            cameraTimer.postToWorker(new Runnable() {
                @Override
                public void run() {
                    recorder.startRecording(RecordParams.RecordParamsBuilder.create()
                            .setFrameRate(25)
                            .setBitRate(1468006)
                            .setOutFile(outFile)
                            .setSpeed(cameraTimer.getSpeed())
                            .setWidth(480)
                            .setHeight(864)
                            .build());
                }
            });

        }

        @Override
        public void onTick(CameraTimer ke, int curTime, int totalTime) {

        }

        // Nothing happens while the recorder is idle, as during a draft replay. Otherwise the stop
        // is posted to the worker 300 ms later, and the recorder's onRecordStop carries on in
        // onRecordStopped.
        @Override
        public void onSegmentAdded(CameraTimer cameraTimer, int curTime, int totalTime) {
            if (recorder.isRecording()) {
                cameraTimer.postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        recorder.stopRecording();
                    }
                }, 300L);
            }
        }


        // The timer has already stored the final segment here. So the recorder is stopped at once,
        // and pendingEdit makes onRecordStopped continue into mergeAndEdit.
        @Override
        public void onFinish(CameraTimer ke) {
            pendingEdit = true;
            Logger.d("time camera timer=" + (System.currentTimeMillis() - startTime));

            showLoading();
            if (recorder.isRecording()) {
                recorder.stopRecording();
            }

        }

        // Mirrors the timer by dropping the draft's last part. In a supplementary session, the
        // file is deleted only while addedSegmentCount is positive, so parts that came with the
        // draft keep their files. With one added segment, a first removal deletes its file; a
        // second only drops the older part from the list.
        @Override
        public void onLastSegmentRemoved(CameraTimer cameraTimer, int progress, int max) {
            if (clipDraft.hasParts()) {
                int index = clipDraft.getPartCount() - 1;
                VideoPart part = clipDraft.getVideoParts().remove(index);
                if (part != null && !TextUtils.isEmpty(part.filePath)) {
                    if (hasExistingParts) {
                        if (addedSegmentCount > 0) {
                            FileUtils2.deleteFile(part.filePath);
                            addedSegmentCount--;
                        }
                    } else {
                        FileUtils2.deleteFile(part.filePath);
                    }
                }
            }
        }

        // For a fresh draft, the whole cache directory is deleted, the music paths go back to
        // their pre-copy values, and the next segment copies materials again. In a supplementary
        // session, only the last addedSegmentCount parts are deleted, plus the result file when it
        // differs from previousMergedPath. Either way, the part list ends up emptied and set to
        // null.
        @Override
        public void onSegmentsCleared(CameraTimer cameraTimer, int progress, int max) {
            if (!hasExistingParts) {
                FileUtils2.deleteFile(clipDraft.getCacheDir());
                if (originSongSource != null && clipDraft.originMusic != null) {
                    clipDraft.originMusic.songPath = originSongSource;
                }
                if (bgSongSource != null && clipDraft.getBgMusic() != null) {
                    clipDraft.getBgMusic().songPath = bgSongSource;
                }
                needCopyMaterials = true;

            } else {
                if (clipDraft.hasParts()) {
                    // Removes from the end, once per segment added in this session, and stops
                    // early if the list runs out.
                    for (int i = 0; i < addedSegmentCount; i++) {
                        int index = clipDraft.getPartCount() - 1;
                        if (index < 0) {
                            break;
                        }
                        VideoPart part = clipDraft.getVideoParts().remove(index);
                        if (part != null && !TextUtils.isEmpty(part.filePath)) {
                            FileUtils2.deleteFile(part.filePath);
                        }
                    }
                }
                addedSegmentCount = 0;
                if (!TextUtils.isEmpty(previousMergedPath) && !TextUtils.equals(previousMergedPath,clipDraft.resultFile)) {
                    FileUtils2.deleteFile(clipDraft.resultFile);
                }

            }
            if (clipDraft.hasParts()) {

                clipDraft.getVideoParts().clear();
                clipDraft.setVideoParts( (ArrayList<VideoPart>) null);
            }
        }

    };

    /**
     * Runs on the worker after the recorder reports a stop, and acts on the draft's last part, the
     * one onStart added. If that part's file exists, it takes its start and end from the timer's
     * last segment. Otherwise the part is dropped, and in a supplementary session the added count
     * goes down with it.
     */
    private void onRecordStopped() {
        if (clipDraft.hasParts()) {
            VideoPart part = clipDraft.selectPart(clipDraft.getPartCount() - 1);
            if (part != null && !TextUtils.isEmpty(part.filePath)) {
                String path = part.filePath;
                File f = new File(path);
                if (f.exists() && f.isFile()) {
                    long[] curTimes = cameraTimer.getLastSegmentTimes();
                    Logger.d(RecordController.class.getSimpleName(), "curTimes " + curTimes[0] + "  " + curTimes[1]);
                    part.partStartTime = curTimes[0];
                    part.partEndTime = curTimes[1];

                } else {
                    Log.d(RecordController.class.getSimpleName(), "file.exists");
                    clipDraft.removeVideoPart(clipDraft.getPartCount() - 1);
                    if (hasExistingParts) {
                        addedSegmentCount--;
                    }
                }
            } else {
                Log.d(RecordController.class.getSimpleName(), "file.NO.exists");
                clipDraft.removeVideoPart(clipDraft.getPartCount() - 1);
                if (hasExistingParts) {
                    addedSegmentCount--;
                }
            }
        }
        // Merging waits until this point, so the last part already has its times when
        // preparePartPaths reads them.
        if (pendingEdit) {
            mergeAndEdit();

            pendingEdit = false;
        }
    }


    /**
     * onRecordStop hands its follow-up to the worker through the timer; onRecordStart only notes
     * the time for logging.
     */
    private Recorder.RecordListener recorderListener = new Recorder.RecordListener() {
        private long startTime;

        @Override
        public void onRecordStart() {
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onRecordStop() {
            Logger.d("time onStop()" + "OnCameraRecordListener timer=" + (System.currentTimeMillis() - startTime));
            if (cameraTimer != null) {
                cameraTimer.postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        onRecordStopped();
                    }
                });
            }
        }


    };


    /**
     * When the stored context is not an Activity, the surface view's context replaces it. That
     * context is then used for the loading dialog and for opening the editor.
     */
    public void setSurfaceView(GLSurfaceView surfaceView) {
        if (surfaceView != null && context != null)
            if (!(context instanceof Activity))
                context = surfaceView.getContext();
        recorder.setSurfaceView(surfaceView);

    }

    public CameraImp getCamera() {
        return camera;
    }

    /**
     * Starts the camera preview only; segments begin with startSegment.
     */
    public void startRecording() {
        recorder.startPreview();
    }

    /**
     * Stops the preview and the timer. A running segment still closes through the usual stop
     * chain.
     */
    public void pauseRecording() {
        recorder.stopPreview();
        stopTimer();
    }

    public void release() {
        recorder.quit2();
        cameraTimer.quit();
    }

    public void setBeautyLevel(int level) {
        recorder.setBeautyLevel(level);
    }


    /**
     * Refused while the recorder is busy or the limit is reached. In a supplementary session, each
     * start counts as an added segment before its file exists, and onRecordStopped takes the count
     * back if no file appears. Materials are copied on the worker until one copy pass succeeds.
     */
    public void startSegment(Speed speed) {
        if (!isRecording() && !cameraTimer.isMaxDurationReached()) {
            if (hasExistingParts) {
                addedSegmentCount++;
            }
            cameraTimer.start(speed);


            if (needCopyMaterials) {
                cameraTimer.postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        copyMaterials();
                    }
                });
            }
        }
    }

    /**
     * Copies the original and background songs into the draft's cache directory when they exist
     * and are not already there. It then points the draft at the copies and keeps the old paths
     * for onSegmentsCleared. A failed copy leaves needCopyMaterials set, so the next segment tries
     * again; songs already copied are skipped because they now sit in the cache directory.
     */
    private void copyMaterials() {
        boolean success = true;
        if (clipDraft.originMusic != null && !TextUtils.isEmpty(clipDraft.originMusic.songPath)) {
            File bg = new File(clipDraft.originMusic.songPath);
            if (bg.exists() && !TextUtils.equals(bg.getParentFile().getAbsolutePath(), new File(clipDraft.getCacheDir()).getAbsolutePath())) {
                String audioPath = clipDraft.getCacheDir() + "/" + bg.getName();
                if (FileUtils2.copyFile(bg.getAbsolutePath(), audioPath)) {
                    originSongSource = clipDraft.originMusic.songPath;
                    clipDraft.originMusic.songPath = audioPath;
                } else {
                    success = false;
                }
            }
        }
        if (clipDraft.getBgMusic() != null && !TextUtils.isEmpty(clipDraft.getBgMusic().songPath)) {
            File bg = new File(clipDraft.getBgMusic().songPath);
            if (bg.exists() && !TextUtils.equals(bg.getParentFile().getAbsolutePath(), new File(clipDraft.getCacheDir()).getAbsolutePath())) {
                String audioPath = clipDraft.getCacheDir() + "/" + bg.getName();
                if (FileUtils2.copyFile(bg.getAbsolutePath(), audioPath)) {
                    bgSongSource = clipDraft.getBgMusic().songPath;
                    clipDraft.getBgMusic().songPath = audioPath;
                } else {
                    success = false;
                }
            }
        }
        if (success) {
            needCopyMaterials = false;
        }
    }


    /**
     * Ignored in a supplementary session, where the limit comes from the draft through
     * restoreFromDraft.
     */
    public void setTotalDuration(long duration) {
        if (!hasExistingParts) {
            cameraTimer.setTotalDuration(duration);
        }
    }

    public boolean hasMinimumDuration() {
        return cameraTimer.hasMinimumDuration();
    }

    /**
     * In a supplementary session, this also replays the draft into the timer. The timer is reset
     * first, so the new listener gets onSegmentAdded for each saved part, and repeated calls do
     * not double the segments.
     */
    public void addTimerListener(RecordProgressListener listener) {
        cameraTimer.addListener(listener);
        if (hasExistingParts) {
            cameraTimer.restoreFromDraft(clipDraft);
        }
    }

    public void stopTimer() {
        cameraTimer.stop();
    }

    public void removeLastSegment() {
        cameraTimer.removeLastSegment();
    }

    public boolean hasSegments() {
        return cameraTimer.hasSegments();
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    public void discardAllSegments() {
        if (cameraTimer != null) {
            cameraTimer.clearSegments();
        }
    }

    /**
     * While recording, finishing is deferred: the timer is stopped, and pendingEdit makes
     * onRecordStopped merge once the recorder is done. When not recording, the merge is posted to
     * the worker at once.
     */
    public void toggleRecording() {
        if (isRecording()) {
            pendingEdit = true;
            showLoading();
            stopTimer();
        } else {
            cameraTimer.postToWorker(new Runnable() {
                @Override
                public void run() {
                    mergeAndEdit();
                }
            });
        }
    }

    /**
     * By default the output goes to a new part path. If the draft already has a result, the first
     * merge of a supplementary session records it as previousMergedPath and writes elsewhere,
     * leaving it intact. A result that differs from previousMergedPath is overwritten; that covers
     * a result made in this session, or any result of a fresh draft. With result A from an earlier
     * session, the first merge writes B and keeps A, and the next merge rewrites B.
     */
    private void mergeAndEdit() {
        if (clipDraft.hasParts()) {

            showLoading();

            String mergedOut = clipDraft.newPartFilePath();
            if (!TextUtils.isEmpty(clipDraft.resultFile)) {
                if (hasExistingParts && previousMergedPath == null) {
                    previousMergedPath = clipDraft.resultFile;
                } else if (!TextUtils.equals(clipDraft.resultFile, previousMergedPath)) {
                    mergedOut = clipDraft.resultFile;
                }
            }
            boolean success = FfmpegCutMergeUtils.mergeVideo(mergedOut, preparePartPaths(clipDraft.getVideoParts()));
            VLog.d("jumpToEdit  FfmpegCutMergeUtils.mergeVideo result  " + success);

            dismissLoading();
            if (success) {
                clipDraft.resultFile = mergedOut;
                // A draft without a duration takes the original song's duration, or 15000 ms when
                // there is no original song.
                if (clipDraft.getDuration() <= 0L) {
                    if (clipDraft.originMusic != null) {
                        clipDraft.setDuration(clipDraft.originMusic.duration);
                    } else {
                        clipDraft.setDuration(15 * 1000L);
                    }

                }
                // The editor opens on the main handler 300 ms after the merge.
                cameraTimer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        VideoEditFragment.openEditor(context, clipDraft);
                    }
                }, 300L);

            } else {
                ToastUtils.show("视频合成失败，请重试");
            }

        } else {
            // No parts are left, for example when every segment's file went missing. The user is
            // asked to record again, and all segments are discarded.
            ToastUtils.show("录制的视频已被删除，请重新录制");
            discardAllSegments();
        }
    }

    private void dismissLoading() {
        cameraTimer.postToMain(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    /**
     * Built lazily on the main handler with the current context, and shown only if not already
     * showing. Repeated calls from onFinish, toggleRecording and mergeAndEdit therefore show a
     * single dialog.
     */
    private void showLoading() {
        cameraTimer.postToMain(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null && context != null) {
                    ListLoadingView1 loadingView = new ListLoadingView1(context);
                    loadingDialog = new Dialog(context, R.style.sg_style_full_screen_trans_dialog);
                    loadingDialog.setContentView(loadingView);
                    loadingDialog.setCanceledOnTouchOutside(false);

                }
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }


            }
        });


    }


    /**
     * Sets each part to play from 0 for its recorded length. For example, start 4000 and end 6500
     * give the range 0-2500. Any clip range or effect already on the part is overwritten.
     */
    private String[] preparePartPaths(ArrayList<VideoPart> parts) {
        // Paths come out in draft order, which is the order passed to mergeVideo.
        String[] src = new String[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            VideoPart part = parts.get(i);
            part.rangStartTime = 0L;
            part.rangEndTime = part.partEndTime - part.partStartTime;
            part.effect = VideoEffect.Builder.create().withType(3).build();
            src[i] = part.filePath;
        }
        return src;
    }


    public void setFilterSource(String value) {
        if (recorder != null) {
            recorder.setAnimatePath(value);
        }
    }
}
