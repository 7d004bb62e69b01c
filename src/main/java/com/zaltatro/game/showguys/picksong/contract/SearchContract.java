/*
 * Defines the song search flow. The presenter reacts to query edits and submissions. The model
 * loads hot keywords as hints through SearchHintCallback and runs paged searches through
 * SearchResultCallback, and the view shows hints, results, an empty state or an error state.
 * Download info, chorus loading and song options reuse PickSongContract's callbacks, so both flows
 * can share the same handling code.
 */
package com.zaltatro.game.showguys.picksong.contract;

import com.zaltatro.game.showguys.response.LyricResponse;
import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.data.pojos.LyricEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback;

import java.util.ArrayList;

/**
 * Description:search contract
 */

public class SearchContract {

    public interface SearchView extends ResultCallback<SearchPresenter>{
        void showSongList(ArrayList<SongEntity> list, boolean hasMore);
        /**
         * Unlike showSongList, this carries the total result count rather than a hasMore flag.
         */
        void showResults(ArrayList<SongEntity> songs, int total);
        void showChorus(ChorusEntity chorusEntity);
        void showLyric(LyricEntity lyricEntity);
        void showDownloadInfo(String songId, String url);
        void showPage(int curPage, int curpageCount);

        void showLoading();

        void showHints(ArrayList<HotKeyWordEntity> entities);

        void showEmpty();

        void showErrorState();

        void hideLoading();
    }

    public interface SearchPresenter{
        void onQueryChanged(String query);
        void onQuerySubmitted(String query);
        void loadDownloadInfo(String baseConfigId, String privilegeConfigId);
        void submitSongOption(String fileHash, String oprUrl, int opt, int type);
        void searchSongs(String key, int pageIndex, int pageSize);
    }

    public interface SearchModel{
        void loadHotKeys(SearchHintCallback hintCallback);

        /**
         * SearchModelImpl forwards the key, page index and page size unchanged to
         * ShowGuysApi.searchSongs.
         */
        void searchSongs(String key, int pageIndex, int pageSize, SearchResultCallback resultCallback);

        void loadDownloadInfo(String fileHash, PickSongContract.DownloadCallback downloadCallback);

        void downloadSong(String songId, String shareUrl, ResponseCallback<LyricResponse> callback);

        void loadChorus(String fileHash, PickSongContract.ChorusCallback callback);

        void submitSongOption(String fileHash, String oprUrl, int opt, PickSongContract.OperationCallback callback);
    }

    public interface SearchHintCallback{
        void onHintsLoaded(ArrayList<HotKeyWordEntity> entities);

        void onError(String message);
    }

    public interface SearchResultCallback{
        /**
         * Receives the songs, the total count from the response and hasMore in one call; onError
         * receives only the message.
         */
        void onResultsLoaded(ArrayList<SongEntity> entities, int totalResult, boolean hasMore);

        void onError(String message);
    }
}
