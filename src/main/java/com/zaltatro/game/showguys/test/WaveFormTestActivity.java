/*
 * Test screen that loads an audio file into a waveform clip view and loops playback of the
 * selected clip. The path comes from the "filename" intent extra, with a fixed fallback;
 * initPlayer prepares the player, then the clip view's callbacks store the chosen start and end
 * and restart playback from the start. The player's progress listener seeks back to the start once
 * the position passes the end, and pauses playback while the activity is paused.
 */
package com.zaltatro.game.showguys.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.audiocliper.WaveClipView;
import com.zaltatro.game.showguys.player.Player;
import com.zaltatro.game.showguys.player.PlayerFactory;
import com.zaltatro.game.showguys.player.PlayerType;

import java.io.IOException;

public class WaveFormTestActivity extends Activity {

    private final String TAG = WaveFormTestActivity.class.getSimpleName();

    private Player player;
    private String audioPath;

    private String placeholder = "";
    /**
     * Set in onPause; the progress listener pauses the player on its next tick while this is true,
     * and the clip callbacks clear it to resume.
     */
    private boolean paused = false;

    /**
     * Clip bounds in milliseconds, 0 until the clip view reports a change, shared between the clip
     * callbacks and the progress listener.
     */
    private long clipStart;
    private long clipEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_activity_wave_form_test);

        audioPath = getIntent().getStringExtra("filename");
        if (TextUtils.isEmpty(audioPath)) {
            audioPath = "/mnt/sdcard/kgmusic/download/myway.mp3";
            Log.d(TAG, "fileName ==> " + audioPath);
        }

        initPlayer();
        final WaveClipView waverView = (WaveClipView) findViewById(R.id.waver);
        // The initial range passed here is 0 to 0.
        waverView.setTimeRange(clipStart, clipEnd);
        waverView.setAudioPath(audioPath);
        waverView.setWaveClipCallback(new WaveClipView.WaveClipCallback() {
            @Override
            public void onClipChanged(WaveClipView view, long startTimeMs, long endTimeMs) {
                clipStart = startTimeMs;
                clipEnd = endTimeMs;
            }

            @Override
            public void onClipRangeChanged(WaveClipView view, long selectedTimeMs, long startTimeMs, long endTimeMs) {
                // Playback restarts at the stored clipStart, not at the times passed to this
                // callback, and the work is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        paused = false;
                        if (player != null) {
                            player.seekTo(clipStart);
                            player.start();
                        }
                    }
                });
            }

            @Override
            public void onClipFinished(WaveClipView view, long startTime, long endTime) {
                // Same restart as onClipRangeChanged but run directly on the callback's thread,
                // with any exception printed instead of thrown.
                try {
                    paused = false;
                    if (player != null) {
                        player.seekTo(clipStart);
                        player.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCleared() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = false;
        if (player != null) {
            player.release();
        }
    }

    private void initPlayer() {
        // setDataSource and prepare run synchronously; an IOException is only printed, and the
        // progress listener is then never attached because it follows in the same try.
        player = PlayerFactory.create(PlayerType.IJK_PLAYER);
        try {
            player.setDataSource(audioPath);
            player.prepare();
            player.setOnProgressListener(new Player.ProgressListener() {
                @Override
                public void onProgress(Player mediaPlayer, float percentages, long currentProgress, long totalDuration) {
                    if (paused) {
                        mediaPlayer.pause();
                    } else {
                        // loop playback inside the selected clip
                        if (player.isPlaying()) {
                            // Reaching or passing clipEnd jumps back to clipStart; while clipEnd
                            // is still 0, every tick during playback seeks to clipStart.
                            if (player.getCurrentPosition() >= clipEnd) {
                                player.seekTo(clipStart);
                            }
                        }
                    }

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
