/*
 * Exercises LyricToBitmapUtils under Robolectric, which provides working Bitmap and BitmapFactory
 * classes, with every file kept in the per-test temporary folder. One test parses a timed lyric
 * file into the rows that overlap a time window and renders one row to a PNG. Another checks the
 * sample size chosen for decoding a large picture. The last renders two long rows that differ only
 * in their final character.
 */
package com.zaltatro.showguys.video.lyricpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The lyric rows a part shows and the pictures they are drawn into.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricToBitmapUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rowsOverlappingTheWindowBecomePictures() throws Exception {
        File lyric = tmp.newFile("song.lrc");
        Files.write(lyric.toPath(), ("[00:00.00]one\n[00:01.50]two\n[00:03.00]three\n[00:06.00]four\n[00:09.00]five\n")
                .getBytes(StandardCharsets.UTF_8));
        // The window runs from 2000 to 5000 ms, and each row ends where the next one starts. So
        // "one" (0 to 1500) ends before the window and "four" starts at 6000, after it. Only "two"
        // (1500 to 3000) and "three" (3000 to 6000) remain.
        ArrayList<LyricRowInfo> rows = LyricToBitmapUtils.parseLyricToRow(lyric.getPath(), 2000, 5000);
        assertEquals(2, rows.size());
        assertEquals("two", rows.get(0).lyric);
        assertEquals(1500, rows.get(0).startTime);
        assertEquals(3000, rows.get(0).endTime);
        assertEquals("three", rows.get(1).lyric);
        // A lyric file that does not exist gives null, not an empty list.
        assertNull(LyricToBitmapUtils.parseLyricToRow(new File(tmp.getRoot(), "none.lrc").getPath(), 0, 5000));

        File png = new File(tmp.getRoot(), "row0.png");
        LyricToBitmapUtils.decodePng(480, 200, png.getPath(), rows.get(0).lyric, null, 10f, 410f, 60, 60);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so the PNG's size can be checked without reading its
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), options);
        assertEquals(480, options.outWidth);
        assertEquals(200, options.outHeight);
    }

    @Test
    public void theWatermarkIsDecodedSmallEnough() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 800;
        // Only the bounds fields are set, as a bounds-only decode would fill them. 1000 by 800 is
        // 800,000 pixels against a limit of 5000; a sample of 16 leaves 62.5 by 50.
        assertEquals(16, LyricToBitmapUtils.computeSampleSize(options, -1, 5000));
        options.outWidth = 300;
        options.outHeight = 300;
        // 300 by 300 is 90,000 pixels against a limit of 3600; a sample of 8 leaves 37.5 by 37.5.
        assertEquals(8, LyricToBitmapUtils.computeSampleSize(options, -1, 60 * 60));
    }

    @Test
    public void aRowTooLongForOneLineWrapsWithItsLastCharacter() throws Exception {
        String row = "we can row across a summer ocean, so warm are you as we run near";
        File exclaimed = new File(tmp.getRoot(), "row0.png");
        File asked = new File(tmp.getRoot(), "row1.png");
        // The two rows differ only in their last character, so differing pictures show that the
        // wrapped part, down to its final character, is drawn.
        LyricToBitmapUtils.decodePng(480, 200, exclaimed.getPath(), row + "!", null, 10f, 410f, 60, 60);
        LyricToBitmapUtils.decodePng(480, 200, asked.getPath(), row + "?", null, 10f, 410f, 60, 60);
        Bitmap picture = BitmapFactory.decodeFile(exclaimed.getPath());
        assertFalse("the last character is drawn", picture.sameAs(BitmapFactory.decodeFile(asked.getPath())));
    }
}
