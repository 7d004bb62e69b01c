/*
 * Pairs VideoListView, which shows a list of talent tags, with LoadCallback, whose only method is
 * onDone.
 */
package com.zaltatro.game.showguys.personalHome.contract;

import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

public class VideoListContract {

    public interface VideoListView extends ResultCallback<LoadCallback> {
        void showTags(ArrayList<String> talentTags);
    }

    public interface LoadCallback {
        void onDone();
    }
}
