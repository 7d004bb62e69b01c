/*
 * Holder for one lyric row: its time span, joined text and a picture path.
 */
package com.zaltatro.showguys.video.lyricpicture;

public class LyricRowInfo {
	public long startTime;
	public long endTime;
	public String lyric;
	public String rowPng;
}
