/*
 * Backs the search model with ShowGuysApi requests, adapting each ResponseCallback2 result to the
 * SearchContract or PickSongContract callback it was given. Hot keywords load as search hints, and
 * searchSongs reports the found songs with the total count and the hasMore flag. Download info,
 * lyrics, chorus and song options use the same ShowGuysApi calls and result handling as
 * PickSongModelImpl. Like that class, it keeps no state between calls.
 */
package com.zaltatro.game.showguys.picksong.remote;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.ChorusResp;
import com.zaltatro.game.showguys.response.DataResp;
import com.zaltatro.game.showguys.response.HotKeyWordsResponse;
import com.zaltatro.game.showguys.response.LyricResponse;
import com.zaltatro.game.showguys.response.SongDownloadInfoResponse;
import com.zaltatro.game.showguys.response.SongListResponse;
import com.zaltatro.game.showguys.data.pojos.SongDownloadInfoEntity;
import com.zaltatro.game.showguys.picksong.contract.PickSongContract;
import com.zaltatro.game.showguys.picksong.contract.SearchContract;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class SearchModelImpl implements SearchContract.SearchModel {


    @Override
    public void loadHotKeys(final SearchContract.SearchHintCallback hintCallback) {
        ShowGuysApi.getHotKeywords(new ResponseCallback2<HotKeyWordsResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                // Only the message is passed on and the failure code is dropped, as in every error
                // path here except submitSongOption.
                hintCallback.onError(msg);
            }

            @Override
            protected void onSuccess(HotKeyWordsResponse data) {
                // Uses the same getHotKeywords endpoint as HotKeyModelImpl, but the keywords are
                // delivered as hints rather than as a hot list.
                hintCallback.onHintsLoaded(data.getHotKeyWords());
            }
        });
    }

    @Override
    public void searchSongs(String key, int pageIndex, int pageSize, final SearchContract.SearchResultCallback resultCallback) {
        ShowGuysApi.searchSongs(key, pageIndex, pageSize, new ResponseCallback2<SongListResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                resultCallback.onError(msg);
            }

            @Override
            protected void onSuccess(SongListResponse data) {
                // The total, the songs and hasMore are all read from the one response, so the view
                // gets a page and a count that match.
                resultCallback.onResultsLoaded(data.getSongs(), data.getTotal(), data.hasMore());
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
                // Unpacked exactly as in PickSongModelImpl: the entity's hash and URL go to the
                // callback, with no null check on the entity.
                SongDownloadInfoEntity downloadInfoEntity = data.getDownloadInfo();
                downloadCallback.onDownloadInfo(downloadInfoEntity.getSongHash(), downloadInfoEntity.getSongUrl());
            }
        });
    }

    @Override
    public void downloadSong(String songId, String shareUrl, ResponseCallback<LyricResponse> callback) {
        // Returns lyrics through the caller's callback unchanged; this class adds no failure
        // handling of its own.
        ShowGuysApi.getLyric(songId, shareUrl, callback);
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
    public void submitSongOption(String fileHash, String oprUrl, int opt, final PickSongContract.OperationCallback callback) {
        // opt is sent as given. The DataResp body is ignored, and only success, or the failure
        // code and message, is reported.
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
}
