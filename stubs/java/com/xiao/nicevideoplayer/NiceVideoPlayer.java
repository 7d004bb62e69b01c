/*
 * Plays the URL given to a(url, headers) through android.media.MediaPlayer on a TextureView inside
 * a black container, registers itself with d_2 on start so only one player runs at a time, and
 * reports every state change to the controller through setState. Unlike the library's player, this
 * stub has no full-screen or tiny-window modes, so it never calls the controller's b(int), and it
 * offers no seek, duration or volume calls.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiao.nicevideoplayer.controller.BasePlayerController;

import java.util.Map;

/**
 * Stand-in for the NiceVideoPlayer widget (com.xiao.nicevideoplayer.NiceVideoPlayer): a frame that plays one URL
 * through android.media.MediaPlayer on a TextureView, with a controller overlay above it that is told each play
 * state (-1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5/6 buffering while playing/paused,
 * 7 completed). a(url, headers) sets the source, l() releases; the a_2 members start, restart and pause.
 */
public class NiceVideoPlayer extends FrameLayout implements a_2, TextureView.SurfaceTextureListener {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_BUFFERING_PLAYING = 5;
    private static final int STATE_BUFFERING_PAUSED = 6;
    private static final int STATE_COMPLETED = 7;

    private final FrameLayout container;
    private BasePlayerController controller;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private String url;
    private Map<String, String> headers;
    private int playerType;
    private int state = STATE_IDLE;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 111 asked for ijkplayer, 222 for the system player; this stand-in always uses the system player. */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setController(BasePlayerController controller) {
        container.removeView(this.controller);
        this.controller = controller;
        controller.a();
        controller.setNiceVideoPlayer(this);
        container.addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BasePlayerController getController() {
        return controller;
    }

    /** setUp: the source the next start plays. */
    public void a(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    /** start */
    @Override
    public void a() {
        if (state != STATE_IDLE) {
            return;
        }
        d_2.a().a(this);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setState(STATE_PREPARED);
                    mp.start();
                    setState(STATE_PLAYING);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setState(STATE_COMPLETED);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setState(STATE_ERROR);
                    return true;
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        setState(state == STATE_PAUSED ? STATE_BUFFERING_PAUSED : STATE_BUFFERING_PLAYING);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        setState(state == STATE_BUFFERING_PAUSED ? STATE_PAUSED : STATE_PLAYING);
                    }
                    return true;
                }
            });
        }
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            container.addView(textureView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        setState(STATE_PREPARING);
        if (surfaceTexture != null) {
            open();
        }
    }

    private void open() {
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    /** restart */
    @Override
    public void b() {
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
            mediaPlayer.reset();
            setState(STATE_PREPARING);
            if (surfaceTexture != null) {
                open();
            }
        }
    }

    /** pause */
    @Override
    public void c() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    @Override
    public boolean d() {
        return state == STATE_IDLE;
    }

    @Override
    public boolean e() {
        return state == STATE_PLAYING;
    }

    @Override
    public boolean f() {
        return state == STATE_PAUSED;
    }

    @Override
    public boolean g() {
        return state == STATE_BUFFERING_PLAYING;
    }

    @Override
    public boolean h() {
        return state == STATE_BUFFERING_PAUSED;
    }

    /** release: frees the media player and the surface, back to idle with the thumbnail shown. */
    public void l() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        state = STATE_IDLE;
        if (controller != null) {
            controller.a();
        }
        if (d_2.a().e() == this) {
            d_2.a().current = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        if (controller != null) {
            controller.a(state);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (surfaceTexture == null) {
            surfaceTexture = texture;
            if (state == STATE_PREPARING) {
                open();
            }
        } else {
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
