/*
 * Adapts IjkMediaPlayer to Player, forwarding most calls to the engine and wrapping each engine
 * callback so listeners receive this adapter rather than an IMediaPlayer. Progress reporting comes
 * from AbstractPlayer: the transport methods call the base versions alongside the engine, and
 * seekTo records the target in the base before seeking. The native libraries are loaded in a
 * static block, which runs before the first instance creates its engine.
 */
package com.zaltatro.game.showguys.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayer extends AbstractPlayer {

    static {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    private boolean paused = false;
    private boolean playRequested = false;
    private IjkMediaPlayer ijkPlayer = new IjkMediaPlayer();

    public IjkPlayer() {
        super("XiuGeIjkPlayer");
        ijkPlayer.setLogEnabled(false);
        // Turns on MediaCodec hardware decoding in the player option category.
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
    }

    @Override
    public void setLooping(boolean isLoop) {
        ijkPlayer.setLooping(isLoop);
    }

    @Override
    public void setSurface(Surface surface) {
        ijkPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        ijkPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        ijkPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        ijkPlayer.prepareAsync();
    }

    @Override
    public void prepare() {
        // Also prepares asynchronously, so prepare() returns before the engine is ready; wait for
        // the prepared listener before starting.
        ijkPlayer.prepareAsync();
    }

    @Override
    public void start() {
        // The base call only queues TYPE_START, and only while a progress listener is set, so
        // reporting begins when that message is handled.
        super.start();
        playRequested = true;
        if (!paused) {
            ijkPlayer.start();
        }
    }

    @Override
    public void pause() {
        // The engine pauses first; the base then drops pending ticks and marks playback as not
        // playing.
        ijkPlayer.pause();
        super.pause();
    }

    @Override
    public boolean isPlaying() {
        return ijkPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // The target is recorded first so that samples taken while the engine seeks are already
        // held back.
        super.seekTo(msec);
        ijkPlayer.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        return ijkPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return ijkPlayer.getDuration();
    }

    @Override
    public void setSpeed(float speed) {
        ijkPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed2() {
        return ijkPlayer.getSpeed(1.0f);
    }

    @Override
    public void stop() {
        // Same order as pause: the engine first, then the base queues TYPE_STOP.
        ijkPlayer.stop();
        super.stop();
    }

    @Override
    public void release() {
        ijkPlayer.release();
        // The base release quits the worker after the engine is released.
        super.release();
    }

    @Override
    public void reset() {
        ijkPlayer.reset();
        super.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        ijkPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setOnPreparedListener(final PreparedListener listener) {
        // Each setter replaces the engine's callback; a null listener still installs a wrapper,
        // which then ignores the event.
        ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared(self());
                }
            }
        });
    }

    @Override
    public void setOnCompletionListener(final CompletionListener listener) {
        ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion(self());
                }
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final SeekCompleteListener listener) {
        ijkPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (listener != null) {
                    listener.onSeekComplete(self());
                }
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final VideoSizeListener listener) {
        ijkPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                if (listener != null) {
                    listener.onVideoSizeChanged(self(), width, height, sar_num, sar_den);
                }
            }
        });
    }

    @Override
    public void setOnInfoListener(final InfoListener listener) {
        ijkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // With no listener, the info event is reported as unhandled.
                return listener != null ? listener.onInfo(self(), what, extra) : false;
            }
        });
    }

    /**
     * Gives the anonymous callbacks a reference to this adapter, since this inside them is the
     * callback object.
     */
    private IjkPlayer self() {
        return this;
    }
}
