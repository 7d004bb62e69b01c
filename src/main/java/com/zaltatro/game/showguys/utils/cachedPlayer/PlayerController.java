/*
 * Offers a static front end over MusicService and keeps one shared PlayerState plus the current
 * url. init creates the listener-bearing service, then starts and binds it. play, prepare and
 * playAt go through startPlayback or startPlaybackAt, which reload the source for a new url or a
 * stopped player and otherwise resume the loaded one. Each of these calls replaces the single
 * PlayerListener, and every state change is reported through notifyListener. init must run before
 * any playback call, because service is used without a null check, and ProxyCacheManager.init must
 * run before any load.
 */
package com.zaltatro.game.showguys.utils.cachedPlayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PlayerController {
    private static WeakReference<Context> contextRef;
    private static MusicService service;
    private static PlayerListener listener;

    public enum PlayerState {
        IDLE,
        ERROR,
        PREPARED,
        PLAYING,
        PAUSED,
        STOP,
        RELEASED,
        COMPLATED
    }

    private static PlayerController instance;
    private static PlayerState state = PlayerState.IDLE;

    /**
     * Static, so tags are shared by every caller and keyed by int. Putting an existing key
     * replaces its object.
     */
    private static SparseArray tags = new SparseArray();

    /**
     * The url last handed to loadSource. A request with the same url resumes playback instead of
     * reloading.
     */
    private static String currentUrl;

    /**
     * A second call replaces instance but keeps the existing service, because ensureService builds
     * one only while service is null.
     */
    public static void init(Context context) throws IOException {
        instance = new PlayerController();

        // The listener-bearing MusicService is created before binding and stays in use: the
        // system-created instance has no cache listener.
        ensureService();

        Intent intent = new Intent(context, MusicService.class);

        context.startService(intent);
        // Starting as well as binding keeps the service running on its own, independent of this
        // binding.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private static void ensureService() {
        if (service == null) {
            service = new MusicService(new MusicService.CacheListener() {
                @Override
                public void onProgress(int progress) {
                    // The first progress report while the player is actually playing switches to
                    // PLAYING and notifies once. Repeated reports do not notify again.
                    if (state != PlayerState.PLAYING && MusicService.player.isPlaying()) {
                        state = PlayerState.PLAYING;
                        notifyListener();
                    }
                    // Progress 100 is not forwarded, and completion of the cache reaches the
                    // listener through onCacheReady instead.
                    if (listener != null && progress < 100) {
                        listener.onProgress(progress);
                    }
                }

                @Override
                public void onFileReady(String filePath) {
                    // A path ending in .download is not reported to the listener.
                    if (filePath.endsWith(".download")) {
                        ;
                    } else {
                        if (filePath.startsWith("file:///")) {
                            filePath = filePath.replace("file://", "/");
                        }
                        if (listener != null) {
                            listener.onCacheReady(filePath);
                        }
                    }
                }
            });
        }
    }

    public static void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    public static Object getTag(int key) {
        return tags.get(key);
    }

    public static void play(Context context, String remotePath, PlayerListener listener) {
        startPlayback(context, remotePath, true, listener);
    }

    public static void prepare(Context context, String remotePath, PlayerListener listener) {
        startPlayback(context, remotePath, false, listener);
    }

    public static void playAt(Context context, String remotePath, long mesc, PlayerListener listener) {
        startPlaybackAt(context, remotePath, true, mesc, listener);
    }

    private static void startPlayback(Context context, String remotePath, boolean isAutoPlay, PlayerListener listener) {
        try {
            PlayerController.listener = listener;
            contextRef = new WeakReference<Context>(context);

            MusicService srv = service;
            // The completion listener is reattached on every call, so it is in place whichever
            // source gets loaded.
            MusicService.player.setOnCompletionListener(completionListener);

            // a new url or a stopped player loads the source again, otherwise playback resumes
            if (TextUtils.isEmpty(remotePath) == false && TextUtils.equals(remotePath, currentUrl) == false
                    || state == PlayerState.STOP || state == PlayerState.RELEASED) {
                currentUrl = remotePath;

                // Stopping and then resetting puts the player back in idle, which setDataSource
                // inside loadSource requires.
                service.stop();
                service.reset();

                // PREPARED is reported before asynchronous preparation finishes. PLAYING is
                // reported later, by the first progress event that sees the player running.
                state = PlayerState.PREPARED;
                notifyListener();

                service.loadSource(remotePath, isAutoPlay);
            } else {
                // This branch also runs for an empty url when the state is not STOP or RELEASED,
                // and it plays whatever source is already loaded.
                service.play();

                state = PlayerState.PLAYING;
                notifyListener();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // currentUrl is cleared, so a retry with the same url loads the source again.
            currentUrl = null;
            state = PlayerState.ERROR;
            notifyListener();
        }
    }

    /**
     * Uses the same reload rule as startPlayback. A reload applies the offset only after
     * preparation and only with autoplay, while a resume seeks to mesc and plays at once.
     */
    private static void startPlaybackAt(Context context, String remotePath, boolean isAutoPlay, long mesc, PlayerListener listener) {
        try {
            PlayerController.listener = listener;
            contextRef = new WeakReference<Context>(context);

            MusicService srv = service;
            MusicService.player.setOnCompletionListener(completionListener);

            if (TextUtils.isEmpty(remotePath) == false && TextUtils.equals(remotePath, currentUrl) == false
                    || state == PlayerState.STOP || state == PlayerState.RELEASED) {
                currentUrl = remotePath;

                service.stop();
                service.reset();

                state = PlayerState.PREPARED;
                notifyListener();

                service.loadSourceAt(remotePath, isAutoPlay, mesc);
            } else {
                service.seekAndPlay(mesc);

                state = PlayerState.PLAYING;
                notifyListener();
            }

        } catch (IOException e) {
            e.printStackTrace();
            currentUrl = null;
            state = PlayerState.ERROR;
            notifyListener();
        }

    }

    /**
     * PAUSED is set and reported even when service is null or the player was not playing.
     */
    public static void pausePlayback() {
        if (service != null) {
            service.pause();
        }

        state = PlayerState.PAUSED;
        notifyListener();
    }

    public static void stopPlayback() {
        if (service != null) {
            service.stop();
        }

        // With STOP set, the next play call reloads the source even for the same url.
        state = PlayerState.STOP;
        notifyListener();
    }


    private static void notifyListener() {
        if (listener != null) {
            // instance is null if init has not run.
            listener.onStateChanged(instance, state);
        }
    }

    /**
     * Sets COMPLATED, then calls onCompleted before onStateChanged, so listeners see both events
     * in that order.
     */
    private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (state != PlayerState.COMPLATED) {
                state = PlayerState.COMPLATED;
            }
            if (listener != null) {
                listener.onCompleted();
            }
            notifyListener();
        }
    };

    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The instance built by ensureService is kept. After a disconnect nulls it, the next
            // connection stores the system-built instance, which reports to the same static cache
            // listener.
            if (service == null) {
                service = ((MusicService.LocalBinder) iBinder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };


    public interface PlayerListener {
        public void onStateChanged(PlayerController playerController, PlayerState state);

        public void onProgress(int progress);

        public void onCacheReady(String path);

        public void onCompleted();
    }

}
