package com.zaltatro.game.showguys.personalHome.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.adapter.SongAdapter;
import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.picksong.hotsong.SearchResultFragment;
import com.zaltatro.game.showguys.utils.cachedPlayer.PlayerController;
import com.zaltatro.showguys.framework.util.Logger;

import java.util.ArrayList;

/**
 * Search results used for picking a song: a tap reports the song to the listener. The result
 * count, the hot-keyword empty layout and the hints are hidden or ignored.
 */
public class FavMusicListFragment extends SearchResultFragment{

    LinearLayout resultCountLayout;
    private OnSongPickedListener listener;
    public interface OnSongPickedListener{
        void onSongSelected(String songFileName,String songHash);
    }

    @Override
    public void initViews() {
        super.initViews();
        resultCountLayout= findViewById(R.id.sg_layout_result_count);
        resultCountLayout.setVisibility(View.GONE);
        hotEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void initAdapters() {
        // Creates its own player, player callback and SongAdapter in the inherited fields.
        player=new PlayerController();
        playerListener=new PlayerCallback();
        songAdapter=new SongAdapter(getActivity(),false);
        resultList.setIAdapter(songAdapter);
        songAdapter.setItemClickListener(new SongAdapter.SongItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SongEntity song) {
                if(listener!=null){
                    // The listener is optional; without one a tap only clears the playing state.
                    listener.onSongSelected(song.getFileName(),song.getHash());
                }
                songAdapter.clearPlayingState();
            }
        });
        songAdapter.setPlayClickListener(new SongAdapter.SongPlayListener() {
            @Override
            public void onPlayClick(View view, int position, SongEntity song) {
                songPlaying = song.isPlaying();
                String songHash = song.getHash();
                playPosition=position;
                // Tag 1 records which control asked for playback. showDownloadInfo reads it to
                // choose between playing now and only preparing.
                player.setTag(1, "list_play_btn");
                Logger.log("btn pos", position + "");
                // When the song is not playing, a play URL is requested and the item is marked as
                // downloading. Otherwise playback is paused.
                if (!songPlaying) {
                    presenter.requestPlayUrl(songHash);
                    songAdapter.getItem(position).setDownloading(true);
                } else {
                    player.pausePlayback();
                }
                songAdapter.notifyItemChanged(position);
                songAdapter.notifyDataSetChanged();

            }
        });
        songAdapter.setCollectClickListener(new SongAdapter.SongCollectListener() {
            @Override
            public void onCollectClick(int position, SongEntity song) {

                if (song.isCollected()) {
                    // The third argument is 0 when the song is already collected and 1 otherwise;
                    // the position is passed along.
                    presenter.collectSong(song.getHash(), song.getFileName(), 0, position);
                } else {
                    //收藏
                    presenter.collectSong(song.getHash(), song.getFileName(), 1, position);
                }
                songAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showHints(ArrayList<HotKeyWordEntity> keys) {

    }

    public void setOnSongPickedListener(OnSongPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void showDownloadInfo(String fileHash, String url) {
        playUrl = url;
        // "list_play_btn" plays at once. "list_item_view" only prepares and sets awaitingPlay. A
        // null or other tag just stores the URL.
        String tag = (String) player.getTag(1);
        if (tag != null) {
            if (tag.equals("list_item_view")) {
                awaitingPlay=true;
                player.prepare(getContext(), url, playerListener);
            } else if (tag.equals("list_play_btn")) {
                player.play(getActivity(), url, playerListener);
            }
        }
    }
}
