package com.zaltatro.framework.lyric;

/**
 * Rows of a lyric: the words of each row, and when each row begins and how long it lasts (ms).
 */
public class LyricData {
    private final String[][] words;
    private final long[] rowBeginTime;
    private final long[] rowDelayTime;

    public LyricData(String[][] words, long[] rowBeginTime, long[] rowDelayTime) {
        this.words = words;
        this.rowBeginTime = rowBeginTime;
        this.rowDelayTime = rowDelayTime;
    }

    public String[][] getWords() {
        return words;
    }

    public long[] getRowBeginTime() {
        return rowBeginTime;
    }

    public long[] getRowDelayTime() {
        return rowDelayTime;
    }
}
