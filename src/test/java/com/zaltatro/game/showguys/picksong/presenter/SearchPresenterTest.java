/*
 * Drives the search presenter against the stub backend, with user 10001 signed in, through a fake
 * view that records each callback as a short string in order. Page 1 reports through showResults,
 * with the page size and the server's total. Later pages report through showSongList, with whether
 * more remain. A search with no match takes two callbacks, the error state and then the hints, so
 * that test waits for two entries.
 */
package com.zaltatro.game.showguys.picksong.presenter;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.data.pojos.LyricEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.picksong.contract.SearchContract;
import com.zaltatro.game.showguys.picksong.remote.SearchModelImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Song search paging: the first page shows the results with the server's total, later pages
 * append until the total is reached, and an empty first page shows the error state with the hot
 * keywords as hints.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPresenterTest {

    private final FakeSearchView view = new FakeSearchView();

    @Before
    public void setUp() throws Exception {
        Backend.start(10001);
        new SearchPresenter(view, new SearchModelImpl());
    }

    @After
    public void tearDown() {
        Backend.signIn(0);
    }

    @Test
    public void pagesTheResults() {
        // All three seed songs are named "singer - title".
        view.presenter.searchSongs(" - ", 1, 2);
        // Page size 2 with three matches: page 1 holds 2 of 3 results.
        Backend.await(() -> view.calls.size() == 1);
        // Page 2 holds the one remaining song, and 2 + 1 reaches the total of 3, so it reports the
        // end.
        view.presenter.searchSongs(" - ", 2, 2);
        Backend.await(() -> view.calls.size() == 2);
        assertEquals("[results 2 of 3, list 1 end]", view.calls.toString());
    }

    @Test
    public void anEmptyFirstPageOffersHotKeywords() {
        // "zzz" matches no seed song, so the error state is shown first, then hints whose first
        // keyword is "夏日".
        view.presenter.searchSongs("zzz", 1, 10);
        Backend.await(() -> view.calls.size() == 2);
        assertEquals("[error, hints 夏日]", view.calls.toString());
    }

    static class FakeSearchView implements SearchContract.SearchView {
        SearchContract.SearchPresenter presenter;
        final List<String> calls = new ArrayList<>();

        @Override
        public void setPresenter(SearchContract.SearchPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showResults(ArrayList<SongEntity> songs, int total) {
            calls.add("results " + songs.size() + " of " + total);
        }

        @Override
        public void showSongList(ArrayList<SongEntity> list, boolean hasMore) {
            calls.add("list " + list.size() + (hasMore ? " more" : " end"));
        }

        @Override
        public void showErrorState() {
            calls.add("error");
        }

        @Override
        public void showHints(ArrayList<HotKeyWordEntity> entities) {
            // Only the first keyword is recorded. The list is read at index 0, so this callback
            // expects at least one hint.
            calls.add("hints " + entities.get(0).getHotKeyWord());
        }

        @Override
        public void showChorus(ChorusEntity chorusEntity) {
        }

        @Override
        public void showLyric(LyricEntity lyricEntity) {
        }

        @Override
        public void showDownloadInfo(String songId, String url) {
        }

        @Override
        public void showPage(int curPage, int curpageCount) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void showEmpty() {
        }

        @Override
        public void hideLoading() {
        }
    }
}
