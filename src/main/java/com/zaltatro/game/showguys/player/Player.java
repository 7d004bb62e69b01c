/*
 * Playback contract shared by the engine adapters: data source, surface, preparation, transport,
 * seeking, speed and volume, plus one callback interface per event. Every callback passes back the
 * Player, so listeners work with either engine.
 */
package com.zaltatro.game.showguys.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public interface Player {

    void start() throws IllegalStateException;

    void setSpeed(float speed);

    void setVolume(float leftVolume, float rightVolume);

    void seekTo(long msec) throws IllegalStateException;

    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setSurface(Surface surface);

    void setOnCompletionListener(CompletionListener listener);

    void setOnInfoListener(InfoListener listener);

    /**
     * In AbstractPlayer this also gates the progress loop: with no listener set, start and the
     * stopping calls queue nothing.
     */
    void setOnProgressListener(ProgressListener listener);

    void setOnPreparedListener(PreparedListener listener);

    void setOnSeekCompleteListener(SeekCompleteListener listener);

    void setOnVideoSizeChangedListener(VideoSizeListener listener);

    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setLooping(boolean isLoop);

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void release();

    void reset();

    void prepareAsync() throws IllegalStateException;

    /**
     * Implementations differ: SystemPlayer prepares synchronously, while IjkPlayer prepares
     * asynchronously.
     */
    void prepare() throws IllegalStateException;

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    float getSpeed2();

    public interface CompletionListener {
        void onCompletion(Player player);
    }

    public interface InfoListener {
        boolean onInfo(Player player, int what, int extra);
    }

    public interface ProgressListener {
        /**
         * Fed by AbstractPlayer with getSpeed2(), the changed current position and getDuration().
         */
        void onProgress(Player player, float speed, long currentTime, long duration);
    }

    public interface PreparedListener {
        void onPrepared(Player player);
    }

    public interface SeekCompleteListener {
        void onSeekComplete(Player player);
    }

    public interface VideoSizeListener {
        /**
         * SystemPlayer passes 0 for both sarNum and sarDen.
         */
        void onVideoSizeChanged(Player player, int width, int height, int sarNum, int sarDen);
    }

}
