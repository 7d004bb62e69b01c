/*
 * Adapts Android's MediaPlayer to Player, forwarding calls and wrapping callbacks so listeners
 * receive this adapter. Progress reporting comes from AbstractPlayer. The engine starts and pauses
 * before the base methods run. stop, release and reset run the base first, so pending ticks are
 * dropped before the engine changes state. Speed is read and written through PlaybackParams.
 */
package com.zaltatro.game.showguys.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public class SystemPlayer extends AbstractPlayer {

    private MediaPlayer mediaPlayer = new MediaPlayer();

    public SystemPlayer() {
        super("XiuGeMediaPlayer");
    }

    @Override
    public void setLooping(boolean isLoop) {
        mediaPlayer.setLooping(isLoop);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void prepare() {
        // Synchronous; an IOException is printed and not rethrown, so the call returns normally.
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        // If the engine throws IllegalStateException here, the base start is never reached and no
        // progress loop is queued.
        mediaPlayer.start();
        super.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        super.pause();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        super.seekTo(msec);
        // MediaPlayer takes an int, so targets above Integer.MAX_VALUE milliseconds (about 24.8
        // days) wrap; the base keeps the full long.
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void stop() {
        super.stop();
        mediaPlayer.stop();
    }

    @Override
    public void release() {
        // The worker quits before the engine is released.
        super.release();
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        super.reset();
        mediaPlayer.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Lets the anonymous callbacks pass this adapter, since this inside them is the callback
     * object.
     */
    private SystemPlayer self() {
        return this;
    }

    @Override
    public void setOnPreparedListener(final PreparedListener listener) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared(self());
                }
            }
        });
    }

    @Override
    public void setOnCompletionListener(final CompletionListener listener) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion(self());
                }
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final SeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (listener != null) {
                    listener.onSeekComplete(self());
                }
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final VideoSizeListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    // MediaPlayer reports no sample aspect ratio here, so both values are 0.
                    listener.onVideoSizeChanged(self(), width, height, 0, 0);
                }
            }
        });
    }

    @Override
    public void setOnInfoListener(final InfoListener listener) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // With no listener, the event is reported as unhandled.
                return listener != null ? listener.onInfo(self(), what, extra) : false;
            }
        });
    }

    @Override
    public void setSpeed(float speed) {
        // A fresh PlaybackParams carries only the speed and needs API level 23. Once the engine is
        // prepared, a zero speed pauses it and a non-zero speed starts it without going through
        // start() or pause(), so the base progress loop is not told.
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(speed);
        mediaPlayer.setPlaybackParams(params);
    }

    @Override
    public float getSpeed2() {
        return mediaPlayer.getPlaybackParams().getSpeed();
    }
}
