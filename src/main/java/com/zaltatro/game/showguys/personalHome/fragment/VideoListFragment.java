/*
 * Feeds a list of videos into the grid in like-count mode. Videos given before the view exists are
 * kept in a field and added in onViewCreated; later ones go straight to the adapter.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.game.showguys.home.entities.VideoEntity;

import java.util.ArrayList;

public class VideoListFragment extends VideoGridFragment {
    ArrayList<VideoEntity> videos;
    int draftCount;

    public int getDraftCount() {
        return draftCount;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(videos!=null){
            adapter.addItems(videos);
        }
    }
    @Override
    protected int getMode(){
        return careMode;
    }

    public void setVideos(ArrayList<VideoEntity> videos) {
        // A null or empty list is ignored, and a non-empty one is appended to what the adapter
        // already holds.
        if(videos!=null&&videos.size()>0&&videos.size()>0) {
            if(adapter==null){
                this.videos=videos;
            }else
                adapter.addItems(videos);
        }

    }
    public void refresh(){
        // This needs the adapter, so it must run after onViewCreated; it only clears the items.
        adapter.clearItems();
    }
}
