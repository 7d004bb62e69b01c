/*
 * Parses lyric text files into rows sorted by begin time, each with a duration, and maps a song
 * time to the row the lyric view should highlight. loadLyric returns the data but stores none of
 * it. The caller passes the data to setLyricData (or setLyrics) here and also to the view, because
 * updatePosition picks a row index from this object's data while the view draws from its own.
 * seekTo and syncTime do the same as updatePosition, and getInstance gives the one shared
 * instance.
 */
package com.zaltatro.framework.lyric;

import com.zaltatro.framework.lyric2.NewLyricView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads lyric files and moves the lyric view to the row of the song time pushed in.
 */
public class LyricManager {
    /** LRC time tag: [mm:ss], [mm:ss.xx] or [mm:ss.xxx]. */
    private static final Pattern LRC_TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    /** Timed-word row: [rowStart,rowDuration] followed by <offset,duration,0>word parts. */
    private static final Pattern TIMED_ROW = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * Captures the text after each <a,b,c> tag; the tag numbers are dropped, so a row keeps only
     * its words.
     */
    private static final Pattern TIMED_WORD = Pattern.compile("<\\d+,\\d+,\\d+>([^<]*)");

    private static LyricManager instance;
    private NewLyricView lyricView;
    private LyricData lyricData;

    public static synchronized LyricManager getInstance() {
        if (instance == null) {
            instance = new LyricManager();
        }
        return instance;
    }

    public void setLyricView(NewLyricView lyricView) {
        this.lyricView = lyricView;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    public void setLyrics(LyricData lyricData) {
        setLyricData(lyricData);
    }

    /**
     * Highlights in the view the last row begun at the given song time (ms); -1 before the first.
     */
    public void updatePosition(long time) {
        // Nothing happens until both a view and data are set.
        if (lyricView == null || lyricData == null) {
            return;
        }
        long[] begins = lyricData.getRowBeginTime();
        int row = -1;
        // Relies on ascending begins, as loadLyric sorts them: begins 0, 4000 and 8000 with time
        // 5000 give row 1, and a time before the first begin gives -1.
        for (int i = 0; i < begins.length && begins[i] <= time; i++) {
            row = i;
        }
        lyricView.setCurrentRow(row);
    }

    public void seekTo(long time) {
        updatePosition(time);
    }

    public void syncTime(long time) {
        updatePosition(time);
    }

    /**
     * Reads a lyric text file: LRC rows, or timed-word rows. Encrypted (krc1) files are not read.
     */
    public LyricInfo loadLyric(String path) throws IOException {
        String text = readText(new File(path));
        // Checked on the whole text before parsing, so such a file fails with an IOException
        // instead of giving empty rows.
        if (text.startsWith("krc1")) {
            throw new IOException("Encrypted lyric file not supported: " + path);
        }
        final List<long[]> times = new ArrayList<long[]>();
        final List<String[]> rows = new ArrayList<String[]>();
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            Matcher timed = TIMED_ROW.matcher(line);
            if (timed.matches()) {
                List<String> words = new ArrayList<String>();
                Matcher word = TIMED_WORD.matcher(timed.group(3));
                while (word.find()) {
                    words.add(word.group(1));
                }
                // A timed row keeps its own begin and duration:
                // [1000,2500]<0,300,0>Hel<300,200,0>lo gives the words Hel and lo, starting at
                // 1000 ms and lasting 2500 ms.
                times.add(new long[] {Long.parseLong(timed.group(1)), Long.parseLong(timed.group(2))});
                rows.add(words.toArray(new String[words.size()]));
                continue;
            }
            Matcher tag = LRC_TIME.matcher(line);
            List<Long> begins = new ArrayList<Long>();
            int end = 0;
            // Only tags packed at the start of the line count, so [00:01.00][00:05.00]Hi gives two
            // begins; a tag later in the line stays part of the words.
            while (tag.find() && tag.start() == end) {
                String fraction = tag.group(3) == null ? "0" : tag.group(3);
                // One fraction digit means tenths, two mean hundredths, three mean milliseconds:
                // [01:02.34] is 60000 + 2000 + 340 = 62340 ms.
                long ms = Long.parseLong(fraction) * (fraction.length() == 3 ? 1 : (fraction.length() == 2 ? 10 : 100));
                begins.add(Long.parseLong(tag.group(1)) * 60000 + Long.parseLong(tag.group(2)) * 1000 + ms);
                end = tag.end();
            }
            String words = line.substring(end).trim();
            // A time tag with no text is skipped. A line with no time tag, such as an LRC header,
            // adds no row because begins stays empty.
            if (words.length() == 0) {
                continue;
            }
            for (Long begin : begins) {
                // The duration (-1) is set below from the next row's begin.
                times.add(new long[] {begin, -1});
                rows.add(new String[] {words});
            }
        }
        Integer[] order = new Integer[rows.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Sorts indexes rather than rows so that words and times stay paired; the stable object
        // sort keeps equal begins in file order.
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(times.get(a)[0], times.get(b)[0]);
            }
        });
        String[][] words = new String[order.length][];
        long[] rowBegin = new long[order.length];
        long[] rowDelay = new long[order.length];
        for (int i = 0; i < order.length; i++) {
            words[i] = rows.get(order[i]);
            rowBegin[i] = times.get(order[i])[0];
            rowDelay[i] = times.get(order[i])[1];
        }
        // An LRC row lasts until the next begins; the last one as long as the row before it.
        for (int i = 0; i < order.length; i++) {
            if (rowDelay[i] < 0) {
                // Begins 1000, 5000 and 9000 give durations 4000, 4000 and 4000; a lone LRC row
                // gets 0.
                rowDelay[i] = i + 1 < order.length ? rowBegin[i + 1] - rowBegin[i] : (i > 0 ? rowDelay[i - 1] : 0);
            }
        }
        LyricInfo info = new LyricInfo();
        info.lyricData = new LyricData(words, rowBegin, rowDelay);
        return info;
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            String text = new String(bytes.toByteArray(), "UTF-8");
            // Drops a leading byte order mark, which would otherwise stop the krc1 check and the
            // first tag match from matching.
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } finally {
            in.close();
        }
    }
}
