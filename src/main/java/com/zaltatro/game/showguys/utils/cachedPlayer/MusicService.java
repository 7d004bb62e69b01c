/*
 * Runs one static MediaPlayer inside an Android bound service and feeds it sources through the
 * object returned by ProxyCacheManager.getProxy(). loadSource and loadSourceAt first report an
 * already complete cache, then register this instance with that object through a(this,
 * remotePath). They then set the string from a(remotePath) as the data source and prepare it
 * asynchronously, starting playback from the prepared callback. Cache percentages come back
 * through a(File, String, int) and go to the static CacheListener. The player must be reset before
 * each new load, and onDestroy releases the player that every instance shares.
 */
package com.zaltatro.game.showguys.utils.cachedPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.game.source.b_2;

import java.io.File;
import java.io.IOException;

public class MusicService extends Service implements b_2 {
    private final String TAG = "MusicService";

    /**
     * Every instance drives this same player, so release() in onDestroy leaves it unusable for all
     * instances.
     */
    public static MediaPlayer player = new MediaPlayer();
    public final IBinder binder = new LocalBinder();

    private boolean playing = false;
    private static CacheListener cacheListener;


    /**
     * PlayerController casts the IBinder from onServiceConnected to this class and calls
     * getService to reach the running instance in the same process.
     */
    public class LocalBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    public MusicService() {

    }

    /**
     * The listener is static like the player, so the instance the system builds for the binding
     * (no-argument constructor) reports cache events to it too.
     */
    public MusicService(CacheListener onCacheListener) {
        cacheListener = onCacheListener;
    }

    /**
     * Values below 100 go to onProgress, for example 42 becomes onProgress(42). Exactly 100
     * becomes onFileReady with the cache file's absolute path, and anything above 100 is dropped.
     */
    @Override
    public void a(File cacheFile, String url, int percentsAvailable) {
        if (cacheListener != null) {
            if (percentsAvailable < 100) {
                cacheListener.onProgress(percentsAvailable);
            } else if (percentsAvailable == 100) {
                cacheListener.onFileReady(cacheFile.getAbsolutePath());
            }
        }
    }

    /**
     * When b(remotePath) is true, this reports 100 and then the string from a(remotePath). That
     * lets a source whose cache is already complete signal readiness before any new cache events
     * arrive.
     */
    public void notifyCacheStatus(String remotePath) {
        boolean fullyCached = ProxyCacheManager.getProxy().b(remotePath);
        if (fullyCached && cacheListener != null) {
            cacheListener.onProgress(100);
            cacheListener.onFileReady(ProxyCacheManager.getProxy().a(remotePath));
        }
    }

    public void play() {
        playing = true;
        player.start();
    }

    /**
     * The flag and the player change only while the player is actually playing, so calling this
     * while paused or idle does nothing.
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            playing = false;
            player.pause();
        }
    }

    public void seekAndPlay(long msec) {
        if (player != null) {
            // The long offset is cast to int, so values above Integer.MAX_VALUE wrap around.
            player.seekTo((int) msec);
            play();
        }
    }

    public void loadSource(String remotePath, final boolean isAutoPlay) throws IOException {
        notifyCacheStatus(remotePath);
        ProxyCacheManager.getProxy().a(this, remotePath);

        String proxyUrl = ProxyCacheManager.getProxy().a(remotePath);

        // MediaPlayer accepts setDataSource only in its idle state, so callers must call reset()
        // first, as PlayerController does with stop() then reset().
        player.setDataSource(proxyUrl);

        player.prepareAsync();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation ends at position 0. Without autoplay, loadSourceAt's offset is not
                // applied and the player stays at the start.
                mp.seekTo(0);
                if (isAutoPlay) {
                    play();
                }
            }
        });
    }

    public void loadSourceAt(String remotePath, final boolean isAutoPlay, final long mesc) throws IOException {
        notifyCacheStatus(remotePath);
        ProxyCacheManager.getProxy().a(this, remotePath);

        String proxyUrl = ProxyCacheManager.getProxy().a(remotePath);

        player.setDataSource(proxyUrl);

        player.prepareAsync();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.seekTo(0);
                if (isAutoPlay) {
                    seekAndPlay(mesc);
                }
            }
        });
    }

    public void stop() {
        if (player != null) {
            playing = false;
            player.stop();
        }
    }

    /**
     * Returns the player to the idle state so the next setDataSource is accepted.
     */
    public void reset() {
        player.reset();
        playing = false;
    }

    @Override
    public void onDestroy() {
        player.stop();
        player.release();
        ProxyCacheManager.getProxy().a(this);

        super.onDestroy();
    }

    public interface CacheListener {
        void onFileReady(String path);

        void onProgress(int percent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
