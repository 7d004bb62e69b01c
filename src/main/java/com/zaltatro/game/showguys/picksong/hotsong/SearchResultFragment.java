/*
 * Shows paged song search results for a keyword, and turns a picked song into a 15-second chorus
 * clip that opens the recording screen. The fragment is the view side of a SearchPresenter. It
 * sends requests such as searchSongs, onQuerySubmitted, onQueryChanged and loadDownloadInfo, and
 * the presenter answers through the overridden show methods. A tag on the PlayerController, either
 * list_item_view or list_play_btn, records which path started a request and decides what each
 * answer does. On the item path, playParams collects song data across callbacks. Three flags let
 * the cut run only once download info, chorus times and the cached audio have all arrived.
 */
package com.zaltatro.game.showguys.picksong.hotsong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.adapter.SongAdapter;
import com.zaltatro.game.showguys.data.cache.SongCacheItem;
import com.zaltatro.game.showguys.data.cache.StaticCache;
import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.data.pojos.LyricEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.picksong.contract.SearchContract;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.picksong.presenter.SearchPresenter;
import com.zaltatro.game.showguys.picksong.remote.SearchModelImpl;
import com.zaltatro.game.showguys.record.RecordFragment;
import com.zaltatro.game.showguys.utils.NetworkUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.PlayerController;
import com.zaltatro.showguys.framework.util.Components;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.ListLoadingView1;
import com.zaltatro.showguys.framework.widget.LoadingDialog;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;
import com.zaltatro.showguys.framework.widget.tagview.TagAdapter;
import com.zaltatro.showguys.framework.widget.tagview.TagCloudLayout;
import com.zaltatro.showguys.video.videoutils.FfmpegCutMergeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Also receives cancels from the loading dialog and load-more requests from the result list.
 */
public class SearchResultFragment extends PickSongReceiver implements DialogInterface.OnCancelListener,SearchContract.SearchView,OnLoadMoreListener {
    public TextView resultCountView;
    public ListLoadingView1 loadingView;
    public LinearLayout emptyLayout;
    public TagCloudLayout hotTagLayout;
    public IRecyclerView resultList;
    public LoadMoreFooterView loadMoreFooter;
    public LinearLayout hotEmptyLayout;
    public LoadingDialog loadingDialog;
    public PlayerController player;
    public SongAdapter songAdapter;
    public PlayerCallback playerListener;
    /**
     * Adapter index of the last row whose play button was pressed; PlayerCallback uses it to clear
     * that row's downloading mark once playback is prepared or playing.
     */
    public int playPosition;
    /**
     * Next page to request. It starts at 1 and grows by one after each result batch, so the first
     * load asks for page 1 and the first load-more asks for page 2.
     */
    public int page = 1;
    public SearchContract.SearchPresenter presenter;
    public String keyword;
    public TagAdapter tagAdapter;
    public Bundle argBundle;
    public LyricManager lyricManager;
    public String songPath;
    public String lyricPath;
    public boolean songPlaying = false;
    /**
     * Collects the picked song's name, hash, image, lyric path, cached audio path and clip range
     * across callbacks; cutChorusClip and saveRecordMusic read them back.
     */
    public Bundle playParams = new Bundle();
    /**
     * Set when download info arrives on the item path and cleared when the loading dialog is
     * cancelled, so a cancelled pick never reaches the cut.
     */
    public boolean awaitingPlay = false;
    /**
     * chorusReady and cacheReady are set by showChorus and onCacheReady and reset on each item
     * click; the cut is posted from whichever of those two callbacks completes the set last.
     */
    private boolean chorusReady = false;
    private boolean cacheReady = false;
    /**
     * URL from the latest download info; the play-button path streams from it once chorus times
     * are known.
     */
    public String playUrl = "";

    public static SearchResultFragment newInstance() {
        SearchResultFragment fragment = new SearchResultFragment();
        return fragment;
    }

    public SearchResultFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argBundle = getArguments();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before showLoadingState touches them, and setKeyword must
        // already have been called, because the first page is requested here with that keyword.
        presenter = new SearchPresenter(this,new SearchModelImpl());
        initViews();
        showLoadingState();
        presenter.searchSongs(keyword, page, 10);
        initAdapters();
    }

    public void initViews() {
        lyricManager = LyricManager.getInstance();
        resultCountView = (TextView) findViewById(R.id.tv_result_count);
        loadingView = (ListLoadingView1) findViewById(R.id.loading_view);
        emptyLayout = (LinearLayout) findViewById(R.id.search_result_empty_layout);
        hotTagLayout = (TagCloudLayout) findViewById(R.id.search_hot_container);
        resultList = (IRecyclerView) findViewById(R.id.rv_search_result_list);
        // Load-more is on from the start; updateLoadMoreStatus turns it off once the presenter
        // reports no further page.
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultList.setHasFixedSize(true);
        resultList.setLoadMoreEnabled(true);
        resultList.setOnLoadMoreListener(this);
        loadMoreFooter = (LoadMoreFooterView)resultList.getLoadMoreFooterView();
        hotEmptyLayout = (LinearLayout) findViewById(R.id.sg_layout_empty_hot);
    }

    public void initAdapters() {
        player = new PlayerController();
        playerListener = new PlayerCallback();
        songAdapter = new SongAdapter(getActivity(), true);
        resultList.setIAdapter(songAdapter);

        songAdapter.setItemClickListener(new SongAdapter.SongItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SongEntity song) {
                // Both readiness flags are reset so that callbacks from an earlier pick cannot
                // complete the cut for this one.
                showLoading2();
                cacheReady = false;
                chorusReady = false;
                presenter.onQuerySubmitted(song.getHash());
                playParams.putString("songName", song.getSongName());
                playParams.putString("songHash", song.getHash());
                playParams.putString("songImg", song.getImageUrl());
                playParams.putBundle("edit_bundle", argBundle);
                // The presenter request above is sent even without a network; only the player
                // stop, lyric lookup and download steps are skipped.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show("请检查网络连接");
                } else {
                    // Looks in the lyric directory for a file named by the song hash, preferring
                    // .krc over .lrc. If neither exists, loadDownloadInfo is called instead, and
                    // showLyric records the path and calls onQueryChanged itself when a lyric
                    // arrives.
                    String lyricHashPath = Components.storage.getLyricDir() + File.separator
                            + song.getHash();
                    player.stopPlayback();
                    // Marks the request as the item path, which showDownloadInfo, showChorus and
                    // onCacheReady check before acting.
                    player.setTag(1, "list_item_view");
                    if (FileUtils2.isFile(lyricHashPath + ".krc")) {
                        lyricPath = lyricHashPath + ".krc";
                        playParams.putString("lyricPath", lyricPath);
                        presenter.onQueryChanged(song.getHash());
                        Logger.log("song item","getsong");
                    } else if (FileUtils2.isFile(lyricHashPath + ".lrc")) {
                        lyricPath = lyricHashPath + ".lrc";
                        playParams.putString("lyricPath", lyricPath);
                        presenter.onQueryChanged(song.getHash());
                    } else {
                        presenter.loadDownloadInfo(song.getHash(), song.getFileName());
                        Logger.log("song item","getlyric");
                    }


                    if (player != null) {
                    }
                    songAdapter.clearPlayingState();
                }
            }
        });

        songAdapter.setPlayClickListener(new SongAdapter.SongPlayListener() {
            @Override
            public void onPlayClick(View view, int position, SongEntity song) {
                // The row's own playing state picks the action. A stopped row starts the request
                // chain and gets a downloading mark; a playing row is paused.
                SearchResultFragment.this.songPlaying = song.isPlaying();
                String fileHash = song.getHash();

                playPosition = position;
                // Marks the request as the play-button path, so the later callbacks play audio
                // rather than preparing a clip.
                player.setTag(1, "list_play_btn");
                Logger.log("btn pos", "" + position);
                if (!songPlaying) {
                    presenter.onQueryChanged(fileHash);
                    ((SongEntity) (songAdapter.getItem(position))).setDownloading(true);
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
                    // Collected songs are sent option 0 and others option 1; showPage later stores
                    // the option returned for that row.
                    presenter.submitSongOption(song.getHash(), song.getFileName(), 0, position);
                } else {
                    presenter.submitSongOption(song.getHash(), song.getFileName(), 1, position);
                }
                songAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void showHints(ArrayList<HotKeyWordEntity> keys) {
        // Copies the keyword text of each hot entry into a fresh TagAdapter; an empty list gives
        // an empty tag cloud.
        ArrayList<String> hotKeyNames = new ArrayList<>();
        for(int i = 0; i < keys.size(); i++) {
            String key = keys.get(i).getHotKeyWord();
            hotKeyNames.add(key);
        }
        tagAdapter = new TagAdapter(getActivity(), false);
        tagAdapter.setData(hotKeyNames);
        tagAdapter.notifyDataSetChanged();
        hotTagLayout.setAdapter(tagAdapter);
    }

    @Override
    public void showEmpty() {
        // Hides only the hot-keyword empty layout; the result area is left as it is.
        hotEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showResults(ArrayList<SongEntity> songs, int total) {
        // Handles the first batch. It swaps the loading view for the list, appends the songs,
        // advances the page and shows the total, for example 共37个搜索结果 for a total of 37.
        showResultState();
        songAdapter.addItems(songs);
        page ++;
        songAdapter.notifyDataSetChanged();
        String str = String.format("共%d个搜索结果", total);
        resultCountView.setText(str);
    }

    @Override
    public void showSongList(ArrayList<SongEntity> songs, boolean hasNext) {
        // Appends a later page without touching the count text, then sets the footer from hasNext.
        songAdapter.addItems(songs);
        page++;
        updateLoadMoreStatus(hasNext);
    }

    @Override
    public void showPage(int opt, int position) {
        ((SongEntity) (songAdapter.getItems().get(position))).setCollection(opt);
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDownloadInfo(String fileHash, String url) {
        // The URL is kept for the play-button path. On the item path, awaitingPlay is set and the
        // player starts preparing the URL, so onCacheReady can later deliver the cached file. On
        // the play-button path, the presenter is asked again with the hash and playback waits for
        // showChorus.
        playUrl = url;
        String tag = (String) player.getTag(1);
        if (tag != null) {
            if (tag.equals("list_item_view")) {
                awaitingPlay = true;
                player.prepare(getContext(), url, playerListener);
            } else if (tag.equals("list_play_btn"))
            {
                presenter.onQuerySubmitted(fileHash);
            }
        }
    }

    @Override
    public void showChorus(ChorusEntity chx) {
        // With no tag set, no request is pending and the answer is ignored.
        String tag = (String)player.getTag(1);

        if (tag != null) {
        if (chx!= null){
            Log.d(HotSongFragment.class.getSimpleName(), "start==> " + chx.getStartTime() + " end==> " + chx.getEndTime() + " length==> " + chx.getTimeLength());

        } else {
            // Closes the loading dialog that the item click opened.
            showLoading();
            return;
        }
            // Short lengths are taken as seconds and scaled to milliseconds. For example, start 45
            // with length 15 becomes 45000, while a length of 15000 leaves start as it is.
            long start = chx.getStartTime();
            long end = chx.getEndTime();
            if (chx.getTimeLength() < 1000) {
                start*= 1000;
                end *= 1000;
            }
            // The stored clip always spans 15000 ms from the chorus start, whatever end the chorus
            // reports; cutChorusClip recomputes the same end from start.
            playParams.putLong("start", start);
            playParams.putLong("end", start + 15*1000);
            playParams.putLong("length",15*1000);
            //查看是已经开始下载过还是单纯播放
            chorusReady = true;
            if (tag.equals("list_item_view"))
            {
                if(awaitingPlay && chorusReady && cacheReady)
                {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            cutChorusClip();
                        }
                    });
                }
            }
            else if (tag.equals("list_play_btn"))
            {
                // The play-button path starts streaming from the chorus start, using the URL saved
                // by showDownloadInfo.
                player.playAt(getActivity(), playUrl, start, playerListener);
            }
        }

    }

    /**
     * Must be set before the view is created, since onViewCreated and onLoadMore both search with
     * this keyword.
     */
    public void setKeyword(String mKey) {
        this.keyword = mKey;
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // Requests the page held in page; showSongList appends it and advances the counter.
        loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
        presenter.searchSongs(keyword, page, 10);
    }

    public void updateLoadMoreStatus(boolean hasNext) {
        // Once no further page exists, the footer shows the end and load-more is disabled for the
        // rest of this view.
        if (! hasNext) {
            loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.THE_END);
            resultList.setLoadMoreEnabled(false);
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
        }
    }

    public void showLoading2() {
        // The dialog is created once and reused. Outside touches do not close it, but a cancel
        // reaches onCancel, which drops the pending cut. It is not shown while the activity is
        // finishing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.setOnCancelListener(this);
        }

        if (! getActivity().isFinishing()) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

        }


    }

    @Override
    public void showLoading() {
        // This dismisses the loading dialog if it is showing. The item path calls it when the
        // chorus is missing, when the cache is ready and before recording starts.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showResultState() {
        loadingView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorState() {
        loadingView.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLyric(LyricEntity lyric) {
        // Records the lyric path for recording, then continues with onQueryChanged using the
        // lyric's file name.
        lyricPath = lyric.getFilePath();
        playParams.putString("lyricPath", lyricPath);
        presenter.onQueryChanged(lyric.getFileName());
    }

    @Override
    public void hideLoading() {
        // Opens dialog 9 through DialogHolder; onActivityResult forwards results to DialogHolder
        // for it.
        DialogHolder.getInstance(this).showDialog(9);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogHolder.handleActivityResult(requestCode, resultCode, data);
    }

    public class PlayerCallback implements PlayerController.PlayerListener {

        @Override public void onStateChanged(PlayerController player, PlayerController.PlayerState state) {
            Log.d(PlayerController.class.getSimpleName(), "OnStateChanged==>" + state.name());
            // Once audio is prepared or playing, the row from the last play-button press loses its
            // downloading mark.
            if(state == PlayerController.PlayerState.PREPARED || state == PlayerController.PlayerState.PLAYING ){
                Logger.log("class pos", "" + playPosition);
                ((SongEntity) (songAdapter.getItem(playPosition))).setDownloading(false);
                songAdapter.notifyItemChanged(playPosition);
                songAdapter.notifyDataSetChanged();
            }
        }

        @Override public void onProgress(int progress) {
            Log.d(PlayerController.class.getSimpleName(), "Progress==>" + progress);
        }

        @Override public void onCacheReady(String cachePath) {
            Logger.log("music player","onCacheComplated");
            // Only the item path uses the cached file. It closes the loading dialog, stores the
            // path for the cut and marks the cache ready.
            String tag = (String)player.getTag(1);
            if (tag != null && tag.equals("list_item_view")) {
                showLoading();
                songPath = cachePath;
                playParams.putString("songPath", songPath);

                cacheReady = true;
                // cut the clip once the download, chorus and cache are all ready
                if(awaitingPlay && chorusReady && cacheReady)
                {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            cutChorusClip();
                        }
                    });
                }
            }

        }

        @Override public void onCompleted() {
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clearing awaitingPlay stops both showChorus and onCacheReady from posting the cut.
        awaitingPlay = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Fragment", " onPause");
        // Playing marks are cleared and audio paused whenever the fragment leaves the foreground.
        songAdapter.clearPlayingState();
        player.pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped both here and in onDestroyView, whichever runs.
        player.stopPlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.stopPlayback();
    }

    private void saveRecordMusic(String musicPath) {
        // Reuses the pick-song entry from StaticCache when present. Otherwise it builds one in
        // OTHER mode, then fills its song from playParams and the cut file.
        SongCacheItem pickSongCache = (SongCacheItem) StaticCache.getInstance().peek("key_pick_song");
        if (pickSongCache == null) {
            pickSongCache = new SongCacheItem();
            pickSongCache.mode = SongCacheItem.EditMode.OTHER;
        }

        if (pickSongCache.song == null) {
            pickSongCache.song = new MusicEntity();
        }

        pickSongCache.song.name = playParams.getString("songName");
        pickSongCache.song.hashKey = playParams.getString("songHash");
        pickSongCache.song.lyricPath = playParams.getString("lyricPath");
        pickSongCache.song.picUrl = playParams.getString("songImg");
        pickSongCache.song.rangeStart = playParams.getLong("start");
        pickSongCache.song.songPath = musicPath;
        // Duration is fixed at 15000 ms, matching the span cut by cutChorusClip.
        pickSongCache.song.duration = 15*1000;
        pickSongCache.song.rangeEnd = playParams.getLong("end");
        Log.d(HotSongFragment.class.getSimpleName(), "start==> " + pickSongCache.song.rangeStart + " end==> " + pickSongCache.song.rangeEnd + "\n" + musicPath);
        showLoading();
        // The loading dialog is closed just before the recording screen opens with the filled
        // song.
        RecordFragment.start(getActivity(), pickSongCache.song);
    }


    private void cutChorusClip() {
        // Cuts 15 seconds from the stored start out of the cached song into the songs directory,
        // named after the song with _cut.mp3. For example, a start of 45000 gives the range 45000
        // to 60000 ms.
        final String cutPath = StoragePaths.songsDir + playParams.getString("songName") + "_cut.mp3";
        long start = playParams.getLong("start");
        long end = start + 15 * 1000;
        boolean isCutSuccess = FfmpegCutMergeUtils.cutAudio(playParams.getString("songPath"), start, end, cutPath);
        // On success, the recording screen is opened through post; on failure, only a toast is
        // shown.
        if (isCutSuccess) {
            post(new Runnable() {
                @Override
                public void run() {
                    saveRecordMusic(cutPath);
                }
            });
        } else {
            ToastUtils.show("剪辑音频失败");
        }
    }
}
