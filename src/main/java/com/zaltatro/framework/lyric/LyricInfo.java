package com.zaltatro.framework.lyric;

/**
 * A loaded lyric file.
 */
public class LyricInfo {
    public LyricData lyricData;
}
