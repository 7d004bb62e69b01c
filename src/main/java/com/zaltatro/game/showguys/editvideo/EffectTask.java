/*
 * Renders each non-deleted part of a video draft with its effect, converts the draft's music to
 * AAC, and merges the results into one output file while reporting combined progress. execute()
 * resets state and submits this Runnable to a fresh pool. run() builds one EffectInfo per part,
 * submits the audio conversion to the pool, then applies each part's effect in turn on its own
 * thread. Every piece of work registers a TaskProgressListener with the shared ProgressTracker,
 * which combines their percentages. Once every registered task has ended, the tracker calls
 * mergeListener, which joins the part files, adds the audio when there is music, and tells the
 * outside listener.
 */
package com.zaltatro.game.showguys.editvideo;

import android.text.TextUtils;

import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoEffect;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.video.VLog;
import com.zaltatro.showguys.video.effect.BugResolver;
import com.zaltatro.showguys.video.effect.EffectInfo;
import com.zaltatro.showguys.video.effect.HandleEffect;
import com.zaltatro.showguys.video.effect.OnEffectProgressListener;
import com.zaltatro.showguys.video.videoutils.AudioTransUtils;
import com.zaltatro.showguys.video.videoutils.FfmpegCutMergeUtils;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Effect全部任务管理类
 * 视频添加特效   + 合并视频
 */

public class EffectTask implements Runnable {

    private String outFile;  //合成后的 文件目录

    private ExecutorService executor;//线程池
    /**
     * Output paths of the kept parts in timeline order; run() rebuilds the list, and
     * mergeListener.onSuccess reads it to build the merge input.
     */
    private List<String> resultFiles;

    private OnEffectProgressListener progressListener;//视频特效合并监听
    /**
     * Created once in the constructor and reused by every run; execute() clears its task states
     * before submitting.
     */
    private ProgressTracker progressTracker;

    private static boolean debugEnabled = true;

    @Override
    public void run() {
// 添加任务的进度监听管理   当视频 的音频和视频 任务完成后会回调相应方法
        if (progressTracker != null) {
            progressTracker.addListener(mergeListener);//添加监听
        }
        ArrayList<VideoPart> parts = draft.getVideoParts(); //  获取视频片段集合
        resultFiles = new ArrayList<>();
        // Timeline cursor: it starts at the music's rangeStart and moves forward by each kept
        // part's length; e.g. rangeStart 2000 with parts of 3000 and 2000 gives [2000, 5000] and
        // [5000, 7000].
        long posTime = draft.getOriginMusic() != null ? draft.getOriginMusic().rangeStart : 0;//音频片段的起始位置

        ArrayList<EffectInfo> effectInfos = null;

        for (int i = 0; i < parts.size(); i++) {//遍历所有片段
            //1.为视频片段添加特效
            VideoPart part = parts.get(i);
            if (part != null && !TextUtils.isEmpty(part.filePath)) {  //片段不为空  且  文件地址不为空
                // Parts with optFlag 2 get no output file, no progress task and no time on the
                // timeline.
                if (part.optFlag != 2) { //不是删除状态

                    // The output path is the source path with result.mp4 appended, so it sits
                    // beside the source file.
                    String partResult = part.filePath + "result.mp4";
                    resultFiles.add(partResult);
                    long duration = part.rangEndTime - part.rangStartTime; //两个时间段相差时间   就是视频片段的实际长度
                    EffectInfo info = new EffectInfo(); //实例化特效信息类
                    info.partStart = posTime; //片段起始时间
                    info.partEnd = posTime + duration;  //片段终止时间

                    info.rangStart = part.rangStartTime;//片段待处理区间的起始位置（相对于原始音频）
                    info.rangeEnd = part.rangEndTime;   //片段待处理区间的结束位置（相对于原始音频）
                    info.effectStart = part.effect.startTime;//变换后片段的起始位置（相对于当前片段）
                    info.effectEnd = part.effect.endTime;   //变换后片段的结束位置（相对于当前片段）

                    // Building the listener registers its task at once; together with the audio
                    // task below, every task is registered before any work starts, so the tracker
                    // cannot see the set as finished too early.
                    info.listener = new TaskProgressListener(progressTracker);

                    info.effectType = getEffectType(part.effect);//获得特效类型
                    //获取歌词
                    info.lyric = draft.getOriginMusic() != null ? draft.getOriginMusic().lyricPath  : null;//歌词文件地址
                    info.srcFile = part.filePath;   //原始文件地址
                    info.outFile = partResult;

                    info.watermark = draft.getStorageDir() + "flag.png";//水印图片地址
                    if (effectInfos == null) {
                        effectInfos = new ArrayList<>();    //EffectInfo集合
                    }
                    effectInfos.add(info);
                    posTime += duration;

                    VLog.d(partResult + info.toString());
                }
            }
        }
        //2.mp3音频文件转成为aac格式   异步执行
        if (hasMusic()) {   //音频文件为空   和  音频地址为空    不可以进行处理
            // The song file is already cut from the music start, so the audio runs from 0 for the
            // total part length. In the example above that is 5000.
            final long aacDuration = posTime - draft.getOriginMusic().rangeStart;   //总时长
            // Registered here on the run thread before the submit, so the audio task counts even
            // if the conversion thread starts late.
            final TaskProgressListener audioListener = new TaskProgressListener(progressTracker);//音频转码进度监听
            // The conversion runs on another pool thread while this thread works through the parts
            // below.
            executor.submit(new Runnable() {//mp3转aac
                @Override
                public void run() {
                    AudioTransUtils.mp3ToAac(draft.getOriginMusic().songPath/*mp3*/,
                            getAacFile(),
                            0,  //起始位置
                            aacDuration,//总时长
                            audioListener);//音频转码进度监听
                }
            });
        }
        //3.所有特效信息准备完后   依次处理各片段
        if (effectInfos != null) {
            // Parts run one after another on this thread, not as separate pool tasks; the merge in
            // mergeListener runs on whichever thread's callback ends the last task.
            for (EffectInfo info : effectInfos) {
                EffectRunnable r = new EffectRunnable(info);//视频runnable
                r.run();
            }
        }
    }

    /**
     * 获取特效类型.
     */
    private int getEffectType(VideoEffect effect) {
        // Maps the draft's effect type onto EffectInfo.effectType: 1 becomes 3, 2 stays 2, 3
        // becomes 1, and a null effect or any other type gives 1.
        int type = 1;   //默认类型

        if (effect != null) {
            switch (effect.type) {
                case 1:
                    type = 3;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 1;
                    break;
            }
        }
        return type;
    }

    /**
     * Music counts only when songPath is non-empty; the conversion step and the merge branch both
     * test this, so they agree on whether an AAC file exists.
     */
    private boolean hasMusic() {
        return (draft.getOriginMusic() != null &&
                !TextUtils.isEmpty(draft.getOriginMusic().songPath));
    }

    private String getAacFile() {   //FfMpeg合成音频文件地址   运行命令后生成
        // Derived from songPath on each call, so the converter, the muxer and the failure cleanup
        // all use the same path.
        return draft.getOriginMusic().songPath + ".aac";
    }

    private VideoClipDraft draft;//待合成 存放路径的视频草稿类
//---1.进度条界面
    private OnEffectProgressListener mergeListener=new OnEffectProgressListener() {
        @Override   //总进度变化时回调
        public void onProgress(int max, int progress) {//将进度回调给外部监听
            if (progressListener != null) {
                progressListener.onProgress(max, progress);
            }
        }
        @Override   //当所有视频+音频转码完成后  会回调一次
        public void onSuccess() {
            // Copied in list order, which is the order in which the parts are joined.
            int count = resultFiles.size();
            final String[] resultArray = new String[count];
            int i = 0;  //各片段处理后的文件均以   ……result.mp4  作为文件名称
            for (String s : resultFiles) resultArray[i++] = s;

            //合并视频和音频
            boolean success;
            if (hasMusic()) {   //判断音频文件是否存在
                // With music, the parts are first joined into outFile + temp.mp4, and that file is
                // then combined with the AAC into outFile; if the join fails, that step is skipped
                // and failure is reported.
                String file = outFile + "temp.mp4";
//---1.将所有片段合并成一个临时文件
                success = FfmpegCutMergeUtils.mergeVideo(file, resultArray);
                VLog.d(debugEnabled, "mOutListener mergeVideo isSuccess = " + success);
                if (success) {
//---2.为合并好的视频添加音频
                    success = FfmpegFormatUtils.format(file, getAacFile(), outFile);
                    VLog.d(debugEnabled, "mOutListener tempFile = " + file);
                    VLog.d(debugEnabled, "mOutListener aadFile = " + getAacFile());
                    VLog.d(debugEnabled, "mOutListener outFile = " + outFile);
                    VLog.d(debugEnabled, "mOutListener format isSuccess = " + success);
                }
                VLog.d(debugEnabled, "mOutListener 1111");
            } else {
                //没有音频时直接合并输出
                success = FfmpegCutMergeUtils.mergeVideo(outFile, resultArray);
                VLog.d(debugEnabled, "mOutListener 2222");
            }
            //完成回调
            if (progressListener != null) {
                if (success) {
                    VLog.d(debugEnabled, "mOutListener.onSuccess()" + success);
                    progressListener.onSuccess();
                } else {
                    VLog.d(debugEnabled, "mOutListener.onFail()" + success);
                    progressListener.onFail();
                }
            }

        }

        @Override   //有任务失败时  删除音频文件并回调失败
        public void onFail() {
            for (String s : resultFiles) {

            }
            if (hasMusic()) {
                FileUtils2.deleteRecursive(getAacFile());
            }
            if (progressListener != null) {
                progressListener.onFail();
            }
        }
    };

    public EffectTask() {
        progressTracker = new ProgressTracker();
    }

    /**
     * totalMax sets the outside progress scale: tracker percentages are mapped onto 0..totalMax.
     */
    public void setProgressListener(int totalMax, OnEffectProgressListener l) {
        progressTracker.setMaxProgress(totalMax);
        progressListener = l;
    }

    public void execute(VideoClipDraft draft, String resultFile) {
        this.draft = draft;
        this.outFile = resultFile;
        BugResolver.LogInfo("HandleEffectTask resultFile:" + resultFile);
        // Any earlier pool is stopped with shutdownNow and a new one is built, so a second
        // execute() abandons the first run's pool.
        if (executor != null){ //已有线程池则先停止
            shutdown();
        }
        if (executor == null) { //核心线程6个  最多30个
            // With an unbounded LinkedBlockingQueue, the pool never grows past its 6 core threads,
            // and extra tasks wait in the queue.
            executor = new ThreadPoolExecutor(6, 30, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        // Null before the first run(), which replaces the list anyway.
        if (resultFiles != null) {
            resultFiles.clear();
        }
        // A new run counts only its own tasks, so a retry after a failure is not failed again by
        // the tasks of the run before.
        synchronized (progressTracker.states) {
            progressTracker.states.clear();
        }
        // Without parts nothing is submitted, so no callback reaches the outside listener.
        if (draft != null && draft.hasParts()) {
            executor.submit(this);  //任务丢入线程池
        } else {
            Logger.logIf(debugEnabled, "draft is null  or   don't have video part");
        }
    }

    /**
     * 任务结束，停止线程池并中断正在执行的任务
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow(); //停止所有 正在执行的任务，不再处理等待中的任务
            executor = null;    //释放线程池
        }
    }

//-------单个片段的特效任务
    private static class EffectRunnable implements Runnable {
        private EffectInfo effectInfo;

        public EffectRunnable(EffectInfo info) {
            effectInfo = info;
        }

        /**
         * Passes the whole EffectInfo, including its progress listener, to
         * HandleEffect.handleEffect on the calling thread.
         */
        @Override
        public void run() {//处理片段的特效
            Logger.log("run handleEffect  thread id=" + hashCode());
            HandleEffect.handleEffect(effectInfo);
        }
    }

    /**
     * 定制每个任务的进度监听回调 方法   - 归纳进度
     */
    private class TaskProgressListener implements OnEffectProgressListener {

        ProgressTracker tracker;//全局进度任务

        /**
         * The task key is this listener's hashCode as a string, set here and reused by each
         * callback, so a listener only updates its own entry.
         */
        public TaskProgressListener(ProgressTracker listener) {
            this.tracker = listener;
            if (listener != null) {
                listener.registerTask(this.hashCode() + ""); //将任务名称置入其中
            }
        }

        @Override
        public void onProgress(int maxProgress, int progress) {
            VLog.d(debugEnabled, "TaskOnEffectProgressListener" + this.hashCode() + ": onProgress max  " + maxProgress + "  progress " + progress);
            if (tracker != null) {
                tracker.updateProgress(this.hashCode() + "", progress, maxProgress);//更新任务进度
            }
        }

        @Override
        public void onSuccess() {   //将任务完成信息发出去
            VLog.d(debugEnabled, "TaskOnEffectProgressListener onSuccess");
            if (tracker != null) {
                tracker.completeTask(this.hashCode() + "");
            }
        }

        @Override
        public void onFail() {
            VLog.d(debugEnabled, "TaskOnEffectProgressListener onFail");
            if (tracker != null) {
                tracker.failTask(this.hashCode() + "");
            }
        }
    }

    /**
     * 汇总所有任务的进度状况
     */
    private static class ProgressTracker {

        /**
         * Scale for the progress passed outward; task states always stay on 0..100.
         */
        private int maxProgress = 100; //默认最大进度为 100

        private ArrayList<OnEffectProgressListener> listeners = new ArrayList<>();

        public void setMaxProgress(int maxProgress) {
            this.maxProgress = maxProgress;
        }

        public void addListener(OnEffectProgressListener toAdd) {
            // Each run adds the merge listener again; it is kept once, so a run reports once.
            if (!listeners.contains(toAdd)) {
                listeners.add(toAdd);
            }
        }

        /**
         * Iteration and insertion lock this map, and execute() clears it under the same lock.
         */
        private HashMap<String, TaskState> states = new HashMap<>();//各任务状态

        static public class TaskState {//定制的一个 任务对象
            public int total;//总进度
            public int progress;//实际进度（百分比）
            public int status;//任务状态
        }

        public void registerTask(String key) {//声明 任务
            TaskState state = new TaskState();
            state.total = 100;
            state.progress = 0;
            state.status = 1;   //任务 1 等待   2 正在进行   3 完成   4 失败
            synchronized (states) {
                states.put(key, state);
            }
        }

        public void updateProgress(String key, int progress, int max) {
            TaskState state = states.get(key);  //获取相关任务
            if (state != null) {
                if (max == 0) {
                    BugResolver.PixelFormat("TotalProgressListener onProgress max == 0");
                    return;
                }
                // e.g. progress 30 of max 60 gives 50; a max of 0 is logged and dropped before the
                // division.
                state.progress = (100 * progress) / max;//换算为百分比
                state.status = 2;
            }

            if (listeners.size() > 0) { //只有存在了相关监听才进行相关的操作

                int resultProgress = 0;
                synchronized (states) {
                    Iterator it = states.keySet().iterator();
                    while (it.hasNext()) {
                        String key1 = (String) it.next();
                        TaskState temp = states.get(key1);
                        if (temp != null) {
                            resultProgress += temp.progress;
                        }
                    }
                }
                // The sum of percentages over states.size() * 100, scaled to maxProgress; e.g.
                // three tasks at 100, 50 and 0 with maxProgress 1000 give 1000 * 150 / 300 = 500.
                int maxAll = states.size() * 100;
                VLog.d(debugEnabled, "TotalProgressListener onProgress maxAll  " + maxAll + "  resultProgress " + resultProgress);

                for (OnEffectProgressListener listener : listeners) {
                    //通知相关界面   按最大进度换算总体进度
                    listener.onProgress(maxProgress, maxProgress * resultProgress / maxAll);
                }
            }
        }

        /**
         * Synchronized on the tracker, so two tasks ending at once are checked one after the
         * other, and only the later one sees every task ended.
         */
        public synchronized void completeTask(String key) {
            TaskState state = states.get(key);
            if (state != null) {
                state.progress = 100;
                state.status = 3;
            }
            if (listeners.size() > 0) { //是否有需要回调的事件

                boolean reportComplete = true;//是否是全部结束
                boolean success = true;//是否全部任务成功
                int resultProgress = 0;//结果

                synchronized (states) {
                    Iterator it = states.keySet().iterator();
                    while (it.hasNext()) {
                        String key1 = (String) it.next();
                        TaskState temp = states.get(key1);
                        if (temp != null) {
                            resultProgress += temp.progress;
                            // A task has ended once it is completed (3) or failed (4); any failure
                            // turns the final report into onFail, but only after every task has
                            // ended.
                            if (temp.status == 3 || temp.status == 4) { //任务完成或者失败
                                if (temp.status == 4) { //有任务失败
                                    success = false;
                                }
                                continue;
                            } else {    //此任务尚未结束
                                reportComplete = false;
                            }
                        }
                    }
                }

                if (reportComplete) {   //全部任务已结束  回调结果
                    if (success) {
                        for (OnEffectProgressListener listener : listeners) {
                            listener.onSuccess();
                        }
                    } else {
                        for (OnEffectProgressListener listener : listeners) {
                            listener.onFail();
                        }
                    }
                } else {
                    //Report progress
                    int maxAll = states.size() * 100;
                    for (OnEffectProgressListener listener : listeners) {
                        listener.onProgress(maxProgress, maxProgress * resultProgress / maxAll);
                    }
                }
            }
        }

        /**
         * Reports onFail once no task is waiting or running, and reports no progress.
         */
        public synchronized void failTask(String key) {
            TaskState state = states.get(key);
            if (state != null) {
                state.status = 4;
            }
            if (listeners.size() > 0) {
                boolean reportFail = true;
                synchronized (states) {
                    Iterator it = states.keySet().iterator();
                    while (it.hasNext()) {
                        String key1 = (String) it.next();
                        TaskState temp = states.get(key1);
                        if (temp != null) {
                            //任务正在执行 或者 等待执行  就不回调失败结果
                            if (temp.status == 1 || temp.status == 2) {
                                reportFail = false;
                            }
                        }
                    }
                }
                if (reportFail) {
                    for (OnEffectProgressListener listener : listeners) {
                        listener.onFail();
                    }
                }
            }
        }
    }

}
