/*
 * Defines the song-picking flow between view, presenter and model. The model loads paged song
 * lists (recommended, hot or by tag) into SongListCallback together with a hasMore flag. It also
 * fetches download info, chorus data and lyrics, and submits song options. Each result comes back
 * through its own callback interface, which the presenter turns into PickSongView calls.
 * SearchContract reuses the download, chorus and operation callbacks declared here.
 */
package com.zaltatro.game.showguys.picksong.contract;

import com.zaltatro.game.showguys.response.LyricResponse;
import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.game.showguys.data.pojos.LyricEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback;

import java.util.ArrayList;

/**
 * Description:点歌
 */

public class PickSongContract {

    public interface PickSongView extends ResultCallback<PickSongPresenter>{
        void showSongList(ArrayList<SongEntity> list, boolean hasMore);
        void showLoading();
        void showMoreSongs(ArrayList<SongEntity> list, boolean hasMore);
        void hideLoading();
        void showError();

        void showChorus(ChorusEntity chorusEntity);
        void showLyric(LyricEntity lyricEntity);
        void showDownloadInfo(String songId, String url);
        void showPage(int curPage, int curpageCount);
    }

    public interface PickSongPresenter{
        /**
         * Arguments here come in the order pageIndex, pageSize, tagId, while
         * PickSongModel.loadTagSongs takes tagId first, so an implementation must reorder them
         * when forwarding.
         */
        void loadTagSongs(int pageIndex, int pageSize, int tagId);
        void downloadSong(String songHash);
        void loadDownloadInfo(String baseConfigId, String privilegeConfigId);
        void loadChorus(String songId);
        /**
         * Takes a type argument, but the model's submitSongOption has no matching parameter.
         */
        void submitSongOption(String fileHash, String oprUrl, int opt, int type);
    }

    public interface PickSongModel {
        //加载推荐歌曲
        void loadRecommendedSongs(int pageIndex, int pageSize, SongListCallback callback);
        //加载热门歌曲
        void loadHotSongs(int pageIndex, int pageSize, SongListCallback callback);
        //加载频道下的歌曲
        void loadTagSongs(int tagId, int pageIndex, int pageSize, SongListCallback callback);
        void loadDownloadInfo(String fileHash, DownloadCallback downloadCallback);
        /**
         * PickSongModelImpl implements this by requesting lyrics through ShowGuysApi.getLyric and
         * handing the caller's ResponseCallback straight through.
         */
        void downloadSong(String songId, String shareUrl, ResponseCallback<LyricResponse> callback);
        void submitSongOption(String fileHash, String oprUrl, int opt, OperationCallback callback);
        void loadChorus(String fileHash, ChorusCallback callback);
    }

    public interface SongListCallback{
        void onSongsLoaded(ArrayList<SongEntity> list, boolean hasMore);
        void onFailure(int code, String msg);
    }

    public interface OperationCallback{
        void onSuccess();
        void onFailure(int code, String msg);
    }

    public interface DownloadCallback{
        /**
         * Receives the hash and URL taken from the response's SongDownloadInfoEntity. onError gets
         * only the message, because the implementations drop the failure code.
         */
        void onDownloadInfo(String songHash, String songUrl);

        void onError(String message);
    }

    public interface ChorusCallback{
        void onChorusLoaded(ChorusEntity chorusEntity);
        void onChorusError(String message);
    }
}
