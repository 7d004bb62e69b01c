/*
 * Drives the song-search screen by forwarding each request to the model and mapping the callback
 * onto the view. searchSongs is the main path. A first page either shows results with a total or,
 * when empty, switches to the error state and calls loadHotKeys so hint keywords are offered,
 * while later pages append. The option, download-info, lyric and chorus methods follow
 * PickSongPresenter's, under the search contract's method names. Only the option and download-info
 * successes are posted to the main thread.
 */
package com.zaltatro.game.showguys.picksong.presenter;

import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.picksong.contract.PickSongContract;
import com.zaltatro.game.showguys.picksong.contract.SearchContract;
import com.zaltatro.game.showguys.response.LyricResponse;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class SearchPresenter implements SearchContract.SearchPresenter {
    SearchContract.SearchModel model;
    SearchContract.SearchView view;

    public SearchPresenter(SearchContract.SearchView mView, SearchContract.SearchModel mModel) {
        model = mModel;
        view = mView;
        view.setPresenter(this);
    }

    /**
     * Also called from searchSongs after an empty first page. On failure it toasts and shows the
     * empty state.
     */
    public void loadHotKeys() {
        model.loadHotKeys(new SearchContract.SearchHintCallback() {
            @Override
            public void onHintsLoaded(ArrayList<HotKeyWordEntity> keys) {
                view.showHints(keys);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
                view.showEmpty();
            }
        });
    }

    @Override
    public void searchSongs(String key, final int page, int step) {
        model.searchSongs(key, page, step, new SearchContract.SearchResultCallback() {
            @Override
            public void onResultsLoaded(ArrayList<SongEntity> songs, int total, boolean hasNext) {

                // Page 2 onward goes to showSongList with hasNext even when empty, so only the
                // first page is checked for zero rows.
                if (page > 1) {
                    view.showSongList(songs, hasNext);
                } else {
                    // Example: page 1 with 12 songs and total 40 calls showResults(songs, 40),
                    // while page 1 with 0 songs takes the else branch.
                    if (songs.size() > 0) {
                        view.showResults(songs, total);
                    } else {
                        // The error state is set before hints are requested, so hints that arrive
                        // later are shown after it.
                        view.showErrorState();
                        loadHotKeys();
                    }
                }

            }

            @Override
            public void onError(String msg) {
                // A failed search does not load hints; it only toasts and shows the error state.
                ToastUtils.show(msg);
                view.showErrorState();
            }
        });
    }

    @Override
    public void submitSongOption(String fileHash, String fileName, final int opt, final int position) {

        model.submitSongOption(fileHash, fileName, opt, new PickSongContract.OperationCallback() {
            @Override
            public void onSuccess() {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showPage(opt, position);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // Here code 1001 hides loading rather than showing the error state, and the
                // message is toasted for every code.
                if (code == 1001) {
                    view.hideLoading();
                }
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void onQueryChanged(String fileHash) {
        // onQueryChanged fetches download info for fileHash rather than running a search. Hash and
        // url reach the view on the main thread.
        model.loadDownloadInfo(fileHash, new PickSongContract.DownloadCallback() {
            @Override
            public void onDownloadInfo(final String fileHash, final String url) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showDownloadInfo(fileHash, url);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                view.showLoading();
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void loadDownloadInfo(String fileHash, String fileName) {
        // Lyric request: success shows the lyric, and failure shows loading plus a fixed failure
        // toast.
        model.downloadSong(fileHash, fileName, new ResponseCallback2<LyricResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                view.showLoading();
                ToastUtils.show("获取歌词失败!");
            }

            @Override
            protected void onSuccess(LyricResponse response) {
                view.showLyric(response.getLyric());
            }
        });
    }

    @Override
    public void onQuerySubmitted(String hash) {
        // onQuerySubmitted loads the chorus for hash and shows it directly. Errors change nothing
        // on screen.
        model.loadChorus(hash, new PickSongContract.ChorusCallback() {
            @Override
            public void onChorusLoaded(ChorusEntity chorusEntity) {
                view.showChorus(chorusEntity);
            }

            @Override
            public void onChorusError(String msg) {

            }
        });
    }

}
