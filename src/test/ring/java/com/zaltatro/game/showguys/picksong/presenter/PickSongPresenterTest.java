package com.zaltatro.game.showguys.picksong.presenter;

import android.util.Base64;

import com.zaltatro.game.showguys.LocalApi;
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

    private static final String SONGS = "{\"Total\":25,\"Page\":%d,\"Step\":10,\"List\":[{\"songHash\":\"h1\",\"songFileName\":\"Singer - One\"}]}";

    private LocalApi api;
    private final FakePickSongView view = new FakePickSongView();

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        new PickSongPresenter(view, new PickSongModelImpl());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void pagesATagsSongs() {
        api.ok("song/getsonglistbytag", String.format(SONGS, 1));
        view.presenter.loadTagSongs(5, 1, 10);
        LocalApi.await(() -> view.calls.size() == 1);
        api.ok("song/getsonglistbytag", String.format(SONGS, 3));
        view.presenter.loadTagSongs(5, 3, 10);
        LocalApi.await(() -> view.calls.size() == 2);
        assertEquals("[list 1 more, more 1 end]", view.calls.toString());
        assertTrue(api.request("song/getsonglistbytag").contains("5"));

        // Tag -1 is the hot list.
        api.ok("song/hotlist", String.format(SONGS, 1));
        view.presenter.loadTagSongs(-1, 1, 10);
        LocalApi.await(() -> view.calls.size() == 3);
        assertEquals("list 1 more", view.calls.get(2));
    }

    @Test
    public void fetchesChorusThenDownloadInfoThenLyric() throws Exception {
        api.ok("song/climax", "{\"songStartTime\":1000,\"songEndTime\":16000,\"songTimeLength\":15000}");
        view.presenter.downloadSong("h1");
        LocalApi.await(() -> view.chorus != null);
        assertEquals(1000, view.chorus.getStartTime());
        assertEquals(15000, view.chorus.getTimeLength());

        api.ok("song/download", "{\"songHash\":\"h1\",\"songUrl\":\"http://127.0.0.1/h1.mp3\"}");
        view.presenter.loadChorus("h1");
        LocalApi.await(() -> view.downloadInfo != null);
        assertEquals("h1 http://127.0.0.1/h1.mp3", view.downloadInfo);

        String lrc = "[00:01.00]first row";
        api.ok("song/lyric", "{\"Fmt\":\"lrc\",\"Content\":\""
                + Base64.encodeToString(lrc.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}");
        view.presenter.loadDownloadInfo("h1", "Singer - One");
        LocalApi.await(() -> view.lyric != null);
        File file = new File(view.lyric.getFilePath());
        assertEquals(lrc, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(api.request("song/lyric").contains("Singer - One"));
    }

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
