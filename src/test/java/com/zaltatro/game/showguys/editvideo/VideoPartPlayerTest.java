/*
 * Checks VideoPartPlayer's static time-effect logic against a Player built as a dynamic proxy that
 * records speed, seek targets and pauses. Each applyEffects or applySimpleEffects call passes a
 * part and a playback position, as a preview tick would. The test then reads the speed, the seeks,
 * the pause count and the effect's finished flag. Effect state carries over between calls, so
 * resetEffects runs before each test.
 */
package com.zaltatro.game.showguys.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.game.showguys.editvideo.entity.VideoEffect;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.player.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's preview of the time effects: slow motion stretches the effect range and speeds up
 * the rest; the ghost effect plays the range at 4x and seeks back to its start three times.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPartPlayerTest {
    /**
     * Last speed set; getSpeed2 returns it, so the code under test reads back what it set.
     */
    private float speed = 1f;
    private final List<Long> seeks = new ArrayList<>();
    private int pauses;
    /**
     * Only setSpeed, getSpeed2, seekTo and pause do anything; every other Player method returns
     * null.
     */
    private final Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
            new Class[]{Player.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "setSpeed":
                        speed = (Float) args[0];
                        return null;
                    case "getSpeed2":
                        return speed;
                    case "seekTo":
                        seeks.add((Long) args[0]);
                        return null;
                    case "pause":
                        pauses++;
                        return null;
                    default:
                        return null;
                }
            });

    /**
     * Times in ms: the part's span in the whole video, its kept clip range, and the effect's range
     * within the part.
     */
    private static VideoPart part(long partStart, long partEnd, long rangStart, long rangEnd, int type, long start, long end) {
        VideoPart part = new VideoPart();
        part.partStartTime = partStart;
        part.partEndTime = partEnd;
        part.rangStartTime = rangStart;
        part.rangEndTime = rangEnd;
        part.effect = VideoEffect.Builder.create().withType(type).build();
        part.effect.startTime = start;
        part.effect.endTime = end;
        return part;
    }

    @Before
    public void setUp() {
        VideoPartPlayer.resetEffects();
    }

    @Test
    public void slowMotionStretchesTheRangeAndSpeedsUpTheRest() {
        VideoPart part = part(5000, 10000, 0, 5000, VideoEffect.EFFECT_TYPE_SLOW, 1000, 2500);
        // 6500 is 1500 ms into a part that starts at 5000, inside the 1000-2500 effect range, so
        // the slowed speed applies; 8000 is 3000 ms in, outside it, so the faster speed applies.
        VideoPartPlayer.applyEffects(player, part, 6500);
        assertEquals(1500f / 2500f, speed, 1e-4);
        VideoPartPlayer.applyEffects(player, part, 8000);
        assertEquals(4500f / 3500f, speed, 1e-4);
        assertFalse(part.effect.finished);
        // 9995 is just before the part's end at 10000, where the effect is marked finished.
        VideoPartPlayer.applyEffects(player, part, 9995);
        assertTrue(part.effect.finished);

        // the effect range is cut to the part's clip range: 1000..3500 of a 5000 ms part
        VideoPart clipped = part(5000, 10000, 0, 3500, VideoEffect.EFFECT_TYPE_SLOW, 1000, 9000);
        // 7000 is 2000 ms in, inside the cut range of 1000-3500; 8600 is 3600 ms in, past it.
        VideoPartPlayer.applyEffects(player, clipped, 7000);
        assertEquals(2500f / 3500f, speed, 1e-4);
        VideoPartPlayer.applyEffects(player, clipped, 8600);
        assertEquals(3500f / 2500f, speed, 1e-4);
    }

    @Test
    public void ghostPlaysTheRangeFastAndRepeatsItThreeTimes() {
        VideoPart part = part(0, 3000, 0, 3000, VideoEffect.EFFECT_TYPE_GHOST, 1000, 2000);
        // 1500 lies within 1000-2000, so playback runs at 4x.
        VideoPartPlayer.applyEffects(player, part, 1500);
        assertEquals(4f, speed, 0);
        // Four ticks near the range's end: the first three each seek back to 1000 and pause, and
        // the fourth lets playback continue at 1x.
        for (int i = 0; i < 4; i++) {
            VideoPartPlayer.applyEffects(player, part, 1995);
        }
        assertEquals(Arrays.asList(1000L, 1000L, 1000L), seeks);
        assertEquals(3, pauses);
        assertEquals(1f, speed, 0);
        assertFalse(part.effect.finished);
        VideoPartPlayer.applyEffects(player, part, 2995);
        assertTrue(part.effect.finished);

        // finishing resets the count, so the next part repeats again
        VideoPartPlayer.applyEffects(player, part(3000, 6000, 0, 3000, VideoEffect.EFFECT_TYPE_GHOST, 0, 1000), 3995);
        assertEquals(4, seeks.size());

        // the default effect is finished at once and leaves the speed alone
        speed = 2f;
        VideoPart plain = part(0, 3000, 0, 3000, VideoEffect.EFFECT_TYPE_DEFAULT, -1, -1);
        VideoPartPlayer.applyEffects(player, plain, 100);
        assertTrue(plain.effect.finished);
        assertEquals(2f, speed, 0);
    }

    @Test
    public void loopingPreviewRepeatsAgainOnEachPass() {
        VideoPart part = part(0, 3000, 0, 3000, VideoEffect.EFFECT_TYPE_GHOST, 1000, 2000);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 4; i++) {
                VideoPartPlayer.applySimpleEffects(player, part, 1995);
            }
            VideoPartPlayer.applySimpleEffects(player, part, 2995);
        }
        assertEquals(6, seeks.size());
        assertFalse(part.effect.finished);
    }
}
