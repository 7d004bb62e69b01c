/*
 * Backs the song-picking model with ShowGuysApi requests, each wrapped in a ResponseCallback2
 * whose onFailure and onSuccess are translated into the matching PickSongContract callback. The
 * three song-list loaders share one shape and pass on the response's songs and hasMore flag.
 * submitSongOption reports only success or failure, loadDownloadInfo unpacks the
 * SongDownloadInfoEntity, and loadChorus forwards the chorus entity. downloadSong differs by
 * handing the caller's ResponseCallback straight to ShowGuysApi.getLyric. No state is held between
 * calls, so each method can be invoked on its own and repeatedly.
 */
package com.zaltatro.game.showguys.picksong.remote;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.ChorusResp;
import com.zaltatro.game.showguys.response.DataResp;
import com.zaltatro.game.showguys.response.LyricResponse;
import com.zaltatro.game.showguys.response.SongDownloadInfoResponse;
import com.zaltatro.game.showguys.response.SongListResponse;
import com.zaltatro.game.showguys.data.pojos.SongDownloadInfoEntity;
import com.zaltatro.game.showguys.picksong.contract.PickSongContract;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class PickSongModelImpl implements PickSongContract.PickSongModel {


    @Override
    public void loadTagSongs(int tagId, int pageIndex, int pageSize, final PickSongContract.SongListCallback callback) {
        // Request arguments keep this method's order, with tagId first.
        // PickSongPresenter.loadTagSongs puts tagId last, so a caller bridging the two must
        // reorder them.
        ShowGuysApi.getSongsByTag(tagId, pageIndex, pageSize, new ResponseCallback2<SongListResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                // Both the failure code and the message pass through here, unlike the download and
                // chorus callbacks, which keep only the message.
                callback.onFailure(code, msg);
            }

            @Override
            protected void onSuccess(SongListResponse data) {
                callback.onSongsLoaded(data.getSongs(), data.hasMore());
            }
        });
    }

    @Override
    public void loadRecommendedSongs(int pageIndex, int pageSize, final PickSongContract.SongListCallback callback) {
        // Recommended songs are requested through getCollectionList, and the response is handled
        // the same way as the hot and tag lists.
        ShowGuysApi.getCollectionList(pageIndex, pageSize, new ResponseCallback2<SongListResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            protected void onSuccess(SongListResponse data) {
                callback.onSongsLoaded(data.getSongs(), data.hasMore());
            }
        });
    }

    @Override
    public void loadHotSongs(int pageIndex, int pageSize, final PickSongContract.SongListCallback callback) {
        ShowGuysApi.getHotSongs(pageIndex, pageSize, new ResponseCallback2<SongListResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            protected void onSuccess(SongListResponse data) {
                callback.onSongsLoaded(data.getSongs(), data.hasMore());
            }
        });
    }

    @Override
    public void submitSongOption(String fileHash, String oprUrl, int opt, final PickSongContract.OperationCallback callback) {
        // collectSong receives opt unchanged; the DataResp body is ignored and only success is
        // reported.
        ShowGuysApi.collectSong(fileHash, oprUrl, opt, new ResponseCallback2<DataResp>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            protected void onSuccess(DataResp data) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void loadDownloadInfo(String fileHash, final PickSongContract.DownloadCallback downloadCallback) {
        ShowGuysApi.downloadSong(fileHash, new ResponseCallback2<SongDownloadInfoResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                downloadCallback.onError(msg);
            }

            @Override
            protected void onSuccess(SongDownloadInfoResponse data) {
                // The entity is read without a null check, and the callback gets its song hash and
                // song URL together as a pair.
                SongDownloadInfoEntity downloadInfoEntity = data.getDownloadInfo();
                downloadCallback.onDownloadInfo(downloadInfoEntity.getSongHash(), downloadInfoEntity.getSongUrl());
            }
        });
    }

    @Override
    public void loadChorus(String fileHash, final PickSongContract.ChorusCallback callback) {
        ShowGuysApi.getClimax(fileHash, new ResponseCallback2<ChorusResp>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onChorusError(msg);
            }

            @Override
            protected void onSuccess(ChorusResp data) {
                callback.onChorusLoaded(data.getChorus());
            }
        });
    }

    @Override
    public void downloadSong(String songId, String shareUrl, ResponseCallback<LyricResponse> responseCallback) {
        // Lyrics are requested directly with the caller's callback, so success and failure reach
        // it without any translation by this class.
        ShowGuysApi.getLyric(songId, shareUrl, responseCallback);
    }
}
