/*
 * Drives the song-picking list screen: each method forwards one request to the model with an
 * anonymous callback and maps the reply onto a view call. loadTagSongs picks one of three model
 * queries by tag id, and by page number either replaces or appends the shown list.
 * submitSongOption, loadChorus, downloadSong and loadDownloadInfo each run one model request and
 * show its result. Successful list, option and download-info replies are posted to the main
 * thread, while failures and the chorus and lyric results reach the view directly from the
 * callback.
 */
package com.zaltatro.game.showguys.picksong.presenter;

import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.picksong.contract.PickSongContract;
import com.zaltatro.game.showguys.response.LyricResponse;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

/**
 * 近期热门公用的Presenter
 */
public class PickSongPresenter implements PickSongContract.PickSongPresenter {
    private PickSongContract.PickSongModel model;
    private PickSongContract.PickSongView view;

    public PickSongPresenter(PickSongContract.PickSongView mView, PickSongContract.PickSongModel mModel) {
        model = mModel;
        view = mView;
        view.setPresenter(this);
    }

    @Override
    public void loadTagSongs(int tagId, final int page, int step) {
        // Tag id -1 selects the model's hot-songs query, 0 selects the recommended query, and any
        // other id selects the per-tag query with that id.
        if (tagId == -1) {//近期热门
            model.loadHotSongs(page, step, new PickSongContract.SongListCallback() {
                @Override
                public void onSongsLoaded(final ArrayList<SongEntity> songList, final boolean hasNext) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Page 1 or lower replaces the shown list. Page 2 onward appends the
                            // rows, and hasNext is handed through unchanged.
                            if (page > 1) {
                                view.showMoreSongs(songList, hasNext);
                            } else {
                                view.showSongList(songList, hasNext);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failure toasts the model's message and hides loading, without touching the
                    // list.
                    ToastUtils.show(msg);
                    view.hideLoading();
                }
            });
        } else if (tagId == 0) {
            model.loadRecommendedSongs(page, step, new PickSongContract.SongListCallback() {
                @Override
                public void onSongsLoaded(final ArrayList<SongEntity> songList, final boolean hasNext) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (page > 1) {
                                view.showMoreSongs(songList, hasNext);
                            } else {
                                view.showSongList(songList, hasNext);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Only the recommended query treats code 1001 on its own: the view switches to
                    // its error state instead of a toast plus hideLoading.
                    if (code == 1001) {
                        view.showError();
                    } else {
                        ToastUtils.show(msg);
                        view.hideLoading();
                    }
                }
            });
        } else {
            // Same page handling as above, with tagId forwarded to the model.
            model.loadTagSongs(tagId, page, step, new PickSongContract.SongListCallback() {
                @Override
                public void onSongsLoaded(final ArrayList<SongEntity> songList, final boolean hasNext) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (page > 1) {
                                view.showMoreSongs(songList, hasNext);
                            } else {
                                view.showSongList(songList, hasNext);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtils.show(msg);
                    view.hideLoading();
                }
            });

        }
    }

    @Override
    public void submitSongOption(String fileHash, String fileName, final int opt, final int position) {
        // opt and position are not needed by the request itself beyond opt. Both pass through the
        // callback unchanged to showPage once the model reports success.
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
                // Code 1001 shows the error state and still toasts the message. Other codes only
                // toast, and loading is not touched here.
                if (code == 1001) {
                    view.showError();
                }
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void loadChorus(String fileHash) {
        // loadChorus asks the model for download info of fileHash. The hash and url returned by
        // the callback are shown on the main thread.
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
                // On error the view is put into its loading state and the message is toasted.
                view.showLoading();
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void downloadSong(String hash) {
        // downloadSong runs the model's chorus query. The loaded ChorusEntity goes to showChorus
        // without a main-thread post, and an error produces no view change.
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

    @Override
    public void loadDownloadInfo(String fileHash, String fileName) {
        // loadDownloadInfo uses the model's downloadSong request, typed to LyricResponse. Success
        // shows the lyric text, and failure shows loading plus a fixed "failed to get lyrics"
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

}
