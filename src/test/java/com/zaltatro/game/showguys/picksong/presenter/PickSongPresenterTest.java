/*
 * Drives the pick-song presenter against the stub backend, with user 10001 signed in, through a
 * fake view. The view records list callbacks as strings and keeps the last chorus, download info
 * and lyric it was handed. Each call answers asynchronously, so every step waits on Backend.await
 * for its callback before the next call. Page 1 answers through showSongList and later pages
 * through showMoreSongs, each recorded with its size and whether more remain. The song test makes
 * three calls on one song id: downloadSong fills the chorus, loadChorus fills the download info,
 * and loadDownloadInfo fills the lyric.
 */
package com.zaltatro.game.showguys.picksong.presenter;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.game.showguys.data.pojos.LyricEntity;
import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.picksong.contract.PickSongContract;
import com.zaltatro.game.showguys.picksong.remote.PickSongModelImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pick-song screen: a tag's songs page in (page 1 replaces the list, later pages append), and
 * picking a song fetches its chorus, its download info and its lyric, each under the presenter
 * method that the screen calls for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PickSongPresenterTest {

    /**
     * Seed song id that all three song requests use.
     */
    private static final String NIGHT_DRIVE = "fbca7923ef35719e4cc46c798768278b";

    private final FakePickSongView view = new FakePickSongView();

    @Before
    public void setUp() throws Exception {
        Backend.start(10001);
        new PickSongPresenter(view, new PickSongModelImpl());
    }

    @After
    public void tearDown() {
        Backend.signIn(0);
    }

    @Test
    public void pagesATagsSongs() {
        // Two seed songs carry tag 1; two are hot.
        view.presenter.loadTagSongs(1, 1, 1);
        // Tag 1 with page size 1: page 1 holds one of the two tagged songs and reports more, and
        // page 2 holds the other and reports the end. The third call passes -1 as the tag with
        // size 10, and returns both hot songs on page 1 with no more.
        Backend.await(() -> view.calls.size() == 1);
        view.presenter.loadTagSongs(1, 2, 1);
        Backend.await(() -> view.calls.size() == 2);
        view.presenter.loadTagSongs(-1, 1, 10);
        Backend.await(() -> view.calls.size() == 3);
        assertEquals("[list 1 more, more 1 end, list 2 end]", view.calls.toString());
    }

    @Test
    public void fetchesChorusThenDownloadInfoThenLyric() throws Exception {
        view.presenter.downloadSong(NIGHT_DRIVE);
        // The seed's chorus values come back as given: start 200 and length 1200.
        Backend.await(() -> view.chorus != null);
        assertEquals(200, view.chorus.getStartTime());
        assertEquals(1200, view.chorus.getTimeLength());

        view.presenter.loadChorus(NIGHT_DRIVE);
        Backend.await(() -> view.downloadInfo != null);
        // The url points at the local stub server, whose port is chosen at run time, so only the
        // prefix is checked. The message shows the full value if the check fails.
        assertTrue(view.downloadInfo, view.downloadInfo.startsWith(NIGHT_DRIVE + " http://127.0.0.1:"));

        view.presenter.loadDownloadInfo(NIGHT_DRIVE, "Luna - Night Drive");
        Backend.await(() -> view.lyric != null);
        // The lyric arrives as a file path, and the file's UTF-8 contents must match the seed's
        // timed lyric lines exactly.
        File file = new File(view.lyric.getFilePath());
        assertEquals("[00:00.00]City lights\n[00:00.75]drive all night\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * chorus, downloadInfo and lyric stay null until their callbacks run, and the test's waits
     * poll for exactly that. Every other callback is empty.
     */
    static class FakePickSongView implements PickSongContract.PickSongView {
        PickSongContract.PickSongPresenter presenter;
        final List<String> calls = new ArrayList<>();
        ChorusEntity chorus;
        String downloadInfo;
        LyricEntity lyric;

        @Override
        public void setPresenter(PickSongContract.PickSongPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showSongList(ArrayList<SongEntity> list, boolean hasMore) {
            calls.add("list " + list.size() + (hasMore ? " more" : " end"));
        }

        @Override
        public void showMoreSongs(ArrayList<SongEntity> list, boolean hasMore) {
            calls.add("more " + list.size() + (hasMore ? " more" : " end"));
        }

        @Override
        public void showChorus(ChorusEntity chorusEntity) {
            chorus = chorusEntity;
        }

        @Override
        public void showLyric(LyricEntity lyricEntity) {
            lyric = lyricEntity;
        }

        @Override
        public void showDownloadInfo(String songId, String url) {
            downloadInfo = songId + " " + url;
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showError() {
        }

        @Override
        public void showPage(int curPage, int curpageCount) {
        }
    }
}
