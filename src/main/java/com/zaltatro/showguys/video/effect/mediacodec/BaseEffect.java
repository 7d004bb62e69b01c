package com.zaltatro.showguys.video.effect.mediacodec;

import com.zaltatro.showguys.video.media.AvFrame;
import com.zaltatro.showguys.video.media.PixelFormat;
import com.zaltatro.showguys.video.videoutils.VideoParams;

/**
 * Implementations return -1 from getSeekTime when no seek is wanted.
 */
public  interface BaseEffect {

    //是否需要解码
    public boolean needDecode();

    /**
     *@ describe:每一帧的相关处理
     *@ param:  AvFrame avFrame 帧数据
     */
    public void optAvFrame(AvFrame avFrame);

    /**
     *@ describe: 添加水印帧和歌词
     *@ param:  AvFrame avFrame 帧数据
     */
    public void addAvFrameFlag(AvFrame avFrame,long timestamp, PixelFormat encoderPixelFormat);

    /**
     *@ describe: seek到指定时间戳
     *@ param:  long timestamp 时间戳
     */
    public long getSeekTime(long timestamp);

    public void init(VideoParams videoParams);

    public void onProgress(long timestamp,long duration);

    boolean needFinish(long timestamp);

    /**
     * EncodeTask calls exactly one of these, after the output file is formatted.
     */
    void onFail();
    void onSuccess();
}
