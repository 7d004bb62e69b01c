package com.zaltatro.framework.lyric;

/**
 * Hears the row range chosen in a {@link ChooseLyricListView}.
 */
public interface ChooseCallBack {

    void onStartPositionChanged(int position);

    void onEndPositionChanged(int position);

    void onRefresh();

    void onStartPositionReleased(int position);
}
