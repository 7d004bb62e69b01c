/*
 * Plays a small local file through the IJK-type player from PlayerFactory under Robolectric, where
 * the shadow MediaPlayer reports a 5000 ms source for that path. Preparing is asynchronous: the
 * prepared listener starts playback, and the progress listener checks the speed and duration of
 * each tick and records its position. The test then advances the main looper and the player's
 * worker looper by hand, one after the other. It expects the player to be prepared and playing,
 * more than ten ticks, and a last tick later than the first.
 */
package com.zaltatro.game.showguys.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void ijkPlayerPlaysALocalFileWithProgressTicks() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp3");
        FileOutputStream out = new FileOutputStream(song);
        // Writes 1024 zero bytes only so that the path exists on disk, since the contents are
        // never read as audio.
        out.write(new byte[1024]);
        out.close();
        // Robolectric's MediaPlayer decodes nothing; it plays a 5 s source of this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        final Player player = PlayerFactory.create(PlayerType.IJK_PLAYER);
        final List<Long> ticks = new ArrayList<Long>();
        final boolean[] prepared = new boolean[1];
        player.setOnProgressListener(new Player.ProgressListener() {
            @Override
            public void onProgress(Player p, float speed, long currentTime, long duration) {
                assertEquals(1.0f, speed, 0f);
                assertEquals(5000, duration);
                ticks.add(currentTime);
            }
        });
        player.setOnPreparedListener(new Player.PreparedListener() {
            @Override
            public void onPrepared(Player p) {
                prepared[0] = true;
                p.start();
            }
        });
        player.setDataSource(song.getPath());
        player.prepareAsync();
        // The cast gives access to the player's worker handler, so the test can idle that looper
        // along with the main one.
        Looper worker = ((AbstractPlayer) player).getWorkerHandler().getLooper();
        // 40 rounds of 30 ms advance the main clock by 1200 ms in all, which is well inside the
        // 5000 ms clip. After each round the worker queue is drained, so the ticks pile up while
        // playback is still running.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MILLISECONDS);
            shadowOf(worker).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prepared[0]);
        assertTrue(player.isPlaying());
        assertTrue(ticks.toString(), ticks.size() > 10);
        assertTrue(ticks.toString(), ticks.get(ticks.size() - 1) > ticks.get(0));
        player.release();
    }
}
