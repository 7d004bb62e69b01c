/*
 * Tests the lyric manager's file loading and the way it drives a lyric view. One case writes an
 * LRC file with a BOM, a title tag and a line with two timestamps, and a second case writes a file
 * of timed rows made of timed words. Each test then checks the row start times, durations and
 * words. The first test also attaches a real view and pushes playback positions through the
 * manager. Each time it redraws the view onto a recording canvas and reads which row is painted in
 * the front colour.
 */
package com.zaltatro.framework.lyric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltatro.framework.lyric2.NewLyricView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LyricManagerTest {

    @Test
    public void loadsLrcRowsAndTheViewFollowsPushedTimes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.lrc");
        FileOutputStream out = new FileOutputStream(file);
        // The title tag adds no row, and the chorus line carries two timestamps, so it yields two
        // rows: four rows in total.
        out.write(("\uFEFF[ti:Song]\n[00:01.50]first row\n[00:04.00]second row\n[00:07.250][00:12.00]chorus\n").getBytes("UTF-8"));
        out.close();

        LyricManager manager = LyricManager.getInstance();
        LyricInfo info = manager.loadLyric(file.getPath());
        LyricData data = info.lyricData;
        assertArrayEquals(new long[] {1500, 4000, 7250, 12000}, data.getRowBeginTime());
        // Each row lasts until the next one starts: 4000 - 1500 = 2500, 7250 - 4000 = 3250 and
        // 12000 - 7250 = 4750. The last row has no successor and reuses 4750.
        assertArrayEquals(new long[] {2500, 3250, 4750, 4750}, data.getRowDelayTime());
        assertEquals("second row", data.getWords()[1][0]);
        // Row 3 is the second copy of the chorus, taken from its 12.00 timestamp.
        assertEquals("chorus", data.getWords()[3][0]);

        NewLyricView view = new NewLyricView(RuntimeEnvironment.getApplication());
        view.setMaxRows(4);
        view.setTextSize(10f);
        view.setFrontColor(Color.RED);
        view.setLyricData(data);
        // The view needs a size before draw can place any rows.
        view.layout(0, 0, 200, 200);
        manager.setLyricView(view);
        manager.setLyricData(data);

        // 500 ms comes before the first row at 1500 ms, so no row is highlighted.
        manager.updatePosition(500);
        assertEquals(null, highlightedRow(view));
        // 4100 ms falls between 4000 and 7250, which is the second row.
        manager.updatePosition(4100);
        assertEquals("second row", highlightedRow(view));
        // 13000 ms is after the last start at 12000, so the highlight stays on the final chorus
        // row.
        manager.syncTime(13000);
        assertEquals("chorus", highlightedRow(view));
    }

    @Test
    public void loadsTimedWordRows() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.txt");
        FileOutputStream out = new FileOutputStream(file);
        // Each row holds [begin,duration] followed by <offset,duration,...> word pieces; the
        // language tag does not become a row.
        out.write("[language:x]\n[2000,1500]<0,500,0>Hel<500,1000,0>lo\n[3500,800]<0,800,0>you\n".getBytes("UTF-8"));
        out.close();

        LyricData data = LyricManager.getInstance().loadLyric(file.getPath()).lyricData;
        assertArrayEquals(new long[] {2000, 3500}, data.getRowBeginTime());
        // The durations come from the bracketed second value: 1500 for the first row and 800 for
        // the last.
        assertArrayEquals(new long[] {1500, 800}, data.getRowDelayTime());
        assertArrayEquals(new String[] {"Hel", "lo"}, data.getWords()[0]);
    }

    /** The row text the view draws in the front colour, null for none. */
    private static String highlightedRow(NewLyricView view) {
        // A one-slot array lets the anonymous canvas write its result back out.
        final String[] highlighted = new String[1];
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The row is found by paint colour alone; if several texts were red, the last one
                // drawn would win.
                if (paint.getColor() == Color.RED) {
                    highlighted[0] = text;
                }
            }
        });
        return highlighted[0];
    }
}
