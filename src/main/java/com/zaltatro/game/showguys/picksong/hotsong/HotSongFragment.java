/*
 * Shows one tag's songs in a paged, pull-to-refresh list and turns a picked song into a short clip
 * for recording. Pages come from the presenter and arrive through showSongList and showMoreSongs.
 * Tag slot 1 of the player records whether a row or a play button started a request, so the shared
 * callbacks know which path to follow. A row pick finishes only when itemClicked, chorusReady and
 * cacheReady are all true; cutSong then trims the audio and saveAndRecord hands it to
 * RecordFragment. The songInfo bundle gathers name, hash, image, lyric path, range and cache path
 * along the way.
 */
package com.zaltatro.game.showguys.picksong.hotsong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.adapter.SongAdapter;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.data.cache.SongCacheItem;
import com.zaltatro.game.showguys.data.cache.StaticCache;
import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.game.showguys.data.pojos.LyricEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.picksong.presenter.PickSongPresenter;
import com.zaltatro.game.showguys.picksong.contract.PickSongContract;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.picksong.remote.PickSongModelImpl;
import com.zaltatro.game.showguys.record.RecordFragment;
import com.zaltatro.game.showguys.utils.NetworkUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.PlayerController;
import com.zaltatro.showguys.framework.util.Components;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.LoadingDialog;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnRefreshListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;
import com.zaltatro.showguys.video.videoutils.FfmpegCutMergeUtils;

import java.io.File;
import java.util.ArrayList;

public class HotSongFragment extends PickSongReceiver implements DialogInterface.OnCancelListener,
        LoadingTipsView.TipsListener,
        PickSongContract.PickSongView, OnLoadMoreListener, OnRefreshListener {
    /**
     * Set through setPresenter and again directly in initViews; every list load and song request
     * goes through it.
     */
    PickSongContract.PickSongPresenter presenter;

    private IRecyclerView recyclerView;
    private SongAdapter songAdapter;
    private LoadMoreFooterView loadMoreFooter;
    private LoadingTipsView loadingTips;
    private LoadingDialog loadingDialog;

    private PlayerController player;
    private PlayerListener playerListener;
    /**
     * The fragment's arguments, passed on under "edit_bundle" in songInfo for each picked row.
     */
    private Bundle editBundle;

    private String songPath;
    private String lyricPath;

    private LyricManager lyricManager;

    final int pageSize = 25;
    /**
     * Next page to request; starts at 1 and goes up by one each time a page is shown, so after the
     * first page arrives the next load asks for page 2.
     */
    private int page = 1;

    /**
     * Tag whose songs are listed, taken from the position given to newInstance.
     */
    private int tagId = 0;

    /**
     * 以下属性存放播放歌曲的相关变量
     */
    boolean playing = false;
    /**
     * Each row click overwrites its keys rather than clearing it, and cutSong and saveAndRecord
     * read them later.
     */
    private Bundle songInfo = new Bundle();

    /**
     * 第 1 次加载的标记
     */
    private boolean firstLoad = true;

    /**
     * 记录是不是通过歌曲列表触发了切歌
     */
    private boolean itemClicked = false;

    /**
     * 通过歌曲列表触发切歌,两个条件 : 副歌信息和缓存都加载完成
     */
    private boolean chorusReady = false;
    private boolean cacheReady = false;

    /**
     * 缓存播放链接
     */
    private String mediaUrl = "";

    /**
     * Row whose play button was pressed last; PlayerListener clears that row's downloading flag.
     * Row clicks don't update it.
     */
    public int clickedPosition;

    public HotSongFragment() {
    }

    /**
     * The bundle becomes the arguments that onCreate keeps as editBundle, and pos becomes the tag
     * id for every loadTagSongs call.
     */
    public static HotSongFragment newInstance(Bundle bundle, int pos) {
        HotSongFragment fragment = new HotSongFragment();
        fragment.setArguments(bundle);
        fragment.setTagId(pos);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            editBundle = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_hot_song, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new PickSongPresenter(this, new PickSongModelImpl());
        initViews();
        initPlayer();
    }

    private void initViews() {
        lyricManager = LyricManager.getInstance();
        loadingTips = (LoadingTipsView) findViewById2(R.id.sg_song_list_empty_layout);
        loadingTips.setLoadingTipsListener(this);

        recyclerView = (IRecyclerView) findViewById2(R.id.hot_song_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshEnabled(true);

        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        songAdapter = new SongAdapter(getActivity(), true);
        recyclerView.setIAdapter(songAdapter);

        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        presenter = new PickSongPresenter(this, new PickSongModelImpl());
        showLoading3();
        // Asks for the first page of 10 items; showSongList answers and moves page forward.
        presenter.loadTagSongs(tagId, page, 10);

        songAdapter.setItemClickListener(new SongAdapter.SongItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, SongEntity item) {
                showLoadingDialog();
                // Both readiness flags are reset so results left from an earlier pick can't start
                // a cut for this song.
                cacheReady = false;
                chorusReady = false;
                presenter.downloadSong(item.getHash());
                songInfo.putString("songName", item.getFileName());
                songInfo.putString("songHash", item.getHash());
                songInfo.putString("songImg", item.getImageUrl());
                songInfo.putBundle("edit_bundle", editBundle);
                // Without network the dialog just opened is dismissed again and nothing more is
                // requested for this row.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showLoading();
                    ToastUtils.show("请检查网络连接");
                } else {
                    final String songFilePath = Components.Dirs.getPath() + File.separator + item.getHash();
                    player.stopPlayback();
                    // Marks the request as coming from a row, which showDownloadInfo, showChorus
                    // and onCacheReady check to take the prepare-and-cut path.
                    player.setTag(1, "list_item_view");
                    // A lyric already stored under the hash, with .krc checked before .lrc, lets
                    // the chorus be loaded at once; otherwise the download info is requested
                    // first.
                    if (FileUtils2.isFile(songFilePath + ".krc")) {
                        lyricPath = songFilePath + ".krc";
                        songInfo.putString("lyricPath", lyricPath);
                        presenter.loadChorus(item.getHash());
                        Logger.log("song item", "getsong");
                    } else if (FileUtils2.isFile(songFilePath + ".lrc")) {
                        lyricPath = songFilePath + ".lrc";
                        songInfo.putString("lyricPath", lyricPath);
                        presenter.loadChorus(item.getHash());
                    } else {
                        presenter.loadDownloadInfo(item.getHash(), item.getFileName());
                        Logger.log("song item", "getlyric");
                    }
                    if (player != null)
                        ;
                    songAdapter.clearPlayingState();
                }
            }
        });

        songAdapter.setPlayClickListener(new SongAdapter.SongPlayListener() {
            @Override
            public void onPlayClick(View view, int position, SongEntity item) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show("请检查网络连接");
                } else {
                    // The item's own playing flag chooses between pausing and starting;
                    // clickedPosition keeps the row for PlayerListener.
                    playing = item.isPlaying();
                    final String mediaHash = item.getHash();
                    clickedPosition = position;
                    player.setTag(1, "list_play_btn");
                    Logger.log("btn pos", "" + position);
                    if (!playing) {
                        // Starting goes through loadChorus, and showChorus then plays mediaUrl
                        // from the chorus start; the row shows as downloading until the player
                        // reports PREPARED or PLAYING.
                        presenter.loadChorus(mediaHash);
                        songAdapter.getItem(position).setDownloading(true);
                    } else {
                        player.pausePlayback();
                    }
                    songAdapter.notifyItemChanged(position);
                    songAdapter.notifyDataSetChanged();
                }
            }
        });

        songAdapter.setCollectClickListener(new SongAdapter.SongCollectListener() {
            @Override
            public void onCollectClick(int position, SongEntity item) {
                // Option 1 collects and 0 removes; showPage later stores the returned option on
                // the row at position.
                if (item.isCollected()) {// 取消收藏
                    presenter.submitSongOption(item.getHash(), item.getFileName(), 0, position);
                } else {// 收藏
                    presenter.submitSongOption(item.getHash(), item.getFileName(), 1, position);
                }
                songAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initPlayer(){
        player = new PlayerController();
        playerListener = new PlayerListener();
    }

    /**
     * Creates the dialog once and reuses it; touching outside doesn't close it, and cancelling it
     * calls onCancel. It isn't shown while already showing or while the activity is finishing.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(this);
        }
        if (!getActivity().isFinishing() && !loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * Dismisses the loading dialog when it is showing; the pick paths use this to close the dialog
     * opened by a row click.
     */
    @Override
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Hides the list and shows the tips view in its loading state, used before a full reload.
     */
    public void showLoading3() {
        recyclerView.setVisibility(View.GONE);
        loadingTips.showLoading();
    }

    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingTips.hide();
    }

    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingTips.showEmpty("空空如也\n赶紧去收藏感兴趣的歌曲吧");
    }

    /**
     * Shows the list area but puts the tips view in its failed state, whose tap reloads through
     * onTipsClicked.
     */
    @Override
    public void hideLoading() {
        showList();
        loadingTips.showFailed();
    }

    /**
     * Keeps the downloaded lyric's path for saveAndRecord and continues to the chorus using the
     * lyric entity's file name.
     */
    @Override
    public void showLyric(LyricEntity lyricEntity) {
        lyricPath = lyricEntity.getFilePath();
        songInfo.putString("lyricPath", lyricPath);
        presenter.loadChorus(lyricEntity.getFileName());
    }

    @Override
    public void showError() {
        DialogHolder.getInstance(this).showDialog(9);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DialogHolder.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the current page, which showMoreSongs appends before moving page on.
     */
    @Override
    public void onLoadMore(View loadMoreView) {
        loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
        presenter.loadTagSongs(tagId, page, 10);
    }

    /**
     * With no further page the footer shows the end and load-more stays off until
     * setUserVisibleHint turns it back on.
     */
    private void updateLoadMoreStatus(boolean hasNext) {
        if (!hasNext) {
            loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.THE_END);
            recyclerView.setLoadMoreEnabled(false);
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
        }
    }

    /**
     * Only shows the refresh indicator for one second; no reload is requested here.
     */
    @Override
    public void onRefresh() {
        recyclerView.setRefreshing(true);
        loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
        // 下拉刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(false);
            }
        }, 1000);
    }

    public void setTagId(int id) {
        tagId = id;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Fragment", " onPause");
        // Row playing states are cleared so the play buttons match the paused player.
        songAdapter.clearPlayingState();
        player.pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stopPlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.stopPlayback();
    }

    /**
     * Replaces the whole list with a first page and clears firstLoad, which lets
     * setUserVisibleHint reload later; an empty page switches to the empty tips.
     */
    @Override
    public void showSongList(ArrayList<SongEntity> items, boolean hasNext) {
        firstLoad = false;
        songAdapter.clearItems();
        showList();
        songAdapter.addItems(items);
        page++;
        if (items.size() == 0)
            showEmpty();
    }

    @Override
    public void showMoreSongs(ArrayList<SongEntity> items, boolean hasNext) {
        songAdapter.addItems(items);
        page++;
        updateLoadMoreStatus(hasNext);
    }

    /**
     * pos is the row index given to submitSongOption and opt the option it sent, 1 for collected
     * and 0 for not.
     */
    @Override
    public void showPage(int opt, int pos) {
        (songAdapter.getItems().get(pos)).setCollection(opt);
        songAdapter.notifyDataSetChanged();
    }

    /**
     * The URL is kept for showChorus. A row request sets itemClicked and prepares the player,
     * whose onCacheReady supplies the file to cut; a play-button request asks for the song
     * download instead.
     */
    @Override
    public void showDownloadInfo(String hash, String url) {
        mediaUrl = url;
        String tag = (String)PlayerController.getTag(1);

        if (tag != null) {
            if (tag.equals("list_item_view")) {
                itemClicked = true;
                player.prepare(getContext(), url, playerListener);
            }else if (tag.equals("list_play_btn")){
                presenter.downloadSong(hash);
            }
        }
    }

    @Override
    public void showChorus(ChorusEntity chorusEntity) {
        String tag = (String) PlayerController.getTag(1);

        if (tag != null) {
            if (chorusEntity != null) {
                Log.d(HotSongFragment.class.getSimpleName(), "start==> " + chorusEntity.getStartTime() + " end==> " + chorusEntity.getEndTime() + " length==> " + chorusEntity.getTimeLength());
            }
            // A missing chorus ends a row pick by closing the dialog; the readiness flags stay as
            // they are.
            if (chorusEntity == null) {
                // Closes the loading dialog that the item click opened.
                showLoading();
                return;
            }

            long start = chorusEntity.getStartTime();
            long end = chorusEntity.getEndTime();
            // When the reported length is under 1000, start and end are multiplied by 1000, so a
            // start of 42 becomes 42000, the same scale as the 15000 length below.
            if (chorusEntity.getTimeLength() < 1000) {
                start *= 1000;
                end *= 1000;
            }
            // The stored range is 15000 long from the chorus start whatever end was reported, e.g.
            // start 42000 gives end 57000.
            songInfo.putLong("start", start);
            songInfo.putLong("end", start + 15000);
            songInfo.putLong("length", 15000);

            chorusReady = true;
            if (tag.equals("list_item_view")) {
                // Whichever of showChorus and onCacheReady arrives second starts the cut, since
                // both test all three flags.
                if (itemClicked && chorusReady && cacheReady) {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            cutSong();
                        }
                    });
                }
            }else if (tag.equals("list_play_btn")){
                // Play-button path: plays the kept URL from the chorus start.
                player.playAt(getActivity(),mediaUrl,start,playerListener);
            }
        }
    }

    /**
     * Reloads from page 1 each time the tab becomes visible after the first page has arrived; the
     * first visit relies on the load in initViews.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 如果fragment进入可视状态，且presenter存在
        if (isVisibleToUser && presenter != null && !firstLoad) {
            showLoading3();
            page = 1;
            recyclerView.setLoadMoreEnabled(true);
            songAdapter.clearItems();
            presenter.loadTagSongs(tagId, page, 10);
        }
    }

    @Override
    public void setPresenter(PickSongContract.PickSongPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Dropping itemClicked means a late chorus or cache reply won't start a cut for the cancelled
     * pick.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        itemClicked = false;
    }

    /**
     * Retries at the current page value, which has not moved if no page has arrived yet.
     */
    @Override
    public void onTipsClicked() {
        showLoading3();
        presenter.loadTagSongs(tagId, page, 10);
    }

    /**
     * Receives player events for both paths: row picks rely on onCacheReady, play buttons on
     * onStateChanged.
     */
    class PlayerListener implements PlayerController.PlayerListener{

        @Override
        public void onStateChanged(PlayerController controller, PlayerController.PlayerState playerState) {
            // Clears the spinner on clickedPosition, the row of the last play button, once the
            // player is prepared or playing.
            if (playerState == PlayerController.PlayerState.PREPARED || playerState == PlayerController.PlayerState.PLAYING) {
                Logger.log("class pos",""+clickedPosition);
                songAdapter.getItem(clickedPosition).setDownloading(false);
                songAdapter.notifyItemChanged(clickedPosition);
                songAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        /**
         * Only row picks use the cached file: its path becomes songPath for cutSong and sets
         * cacheReady.
         */
        @Override
        public void onCacheReady(String   cachePath) {
            Logger.log("music player","onCacheComplated");
            String tag = (String)PlayerController.getTag(1);
            if (tag != null&&tag.equals("list_item_view")) {
                showLoading();
                songPath =cachePath;
                songInfo.putString("songPath", songPath);
                cacheReady = true;
                if (itemClicked && chorusReady && cacheReady) {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            cutSong();
                        }
                    });
                }

            }
        }

        @Override
        public void onCompleted() {

        }
    }

    /**
     * Reuses the pending pick stored under key_pick_song, or makes one in OTHER mode, fills its
     * song from songInfo with the cut file as songPath and a fixed 15000 duration, closes the
     * dialog and opens RecordFragment with it.
     */
    private void saveAndRecord(String musicPath) {

        SongCacheItem cacheItem = (SongCacheItem)com.zaltatro.game.showguys.data.cache.StaticCache.getInstance().peek("key_pick_song");
        if (cacheItem == null) {
            cacheItem = new SongCacheItem();
            cacheItem.mode = SongCacheItem.EditMode.OTHER;
        }
        if (cacheItem.song == null) {
            cacheItem.song = new MusicEntity();
        }
        cacheItem.song.name = songInfo.getString("songName");
        cacheItem.song.hashKey = songInfo.getString("songHash");
        cacheItem.song.lyricPath = songInfo.getString("lyricPath");
        cacheItem.song.picUrl = songInfo.getString("songImg");
        cacheItem.song.rangeStart = songInfo.getLong("start");
        cacheItem.song.songPath = musicPath;
        cacheItem.song.duration = 15000;
        cacheItem.song.rangeEnd = songInfo.getLong("end");
        Log.d(HotSongFragment.class.getSimpleName(), "start==> " + cacheItem.song.rangeStart + " end==> " + cacheItem.song.rangeEnd + "\n" + musicPath);

        showLoading();
        RecordFragment.start(getActivity(), cacheItem.song);
    }

    /**
     * Cuts 25000 from the chorus start out of the cached file, e.g. start 42000 cuts 42000 to
     * 67000. Success passes the file to saveAndRecord through post; failure only shows a toast.
     */
    private void cutSong() {
        // The output name comes from the song name, so two picks with the same name write to the
        // same file.
        final String outPath = StoragePaths.songsDir + songInfo.getString("songName") + "_cut.mp3";
        long startMs = songInfo.getLong("start");
        long endMs = startMs + 25000;
        boolean isCutSuccess = FfmpegCutMergeUtils.cutAudio(songInfo.getString("songPath"), startMs, endMs, outPath);

        if (isCutSuccess) {
            post(new Runnable() {
                @Override
                public void run() {
                    saveAndRecord(outPath);
                }
            });

        } else {
            ToastUtils.show("剪辑音频失败");
        }
    }
}
