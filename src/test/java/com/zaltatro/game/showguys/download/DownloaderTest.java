/*
 * Runs real downloads through the download service's binder against a local HTTP server. It checks
 * the file on disk, the listener states and the row the store keeps. The server serves a fixed
 * 100000-byte body, starts at the byte offset given in the Range header, and records each header
 * so resumes can be checked. The download helper binds a fresh TestDownloadService, starts one
 * task and waits until the listener reports STATE_FINISHED. GBoxStore is the FileStore the service
 * uses; it reads and writes the Download table through DownloadDatabaseHelper.
 */
package com.zaltatro.game.showguys.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.downloader.AbstractFileStore;
import com.zaltatro.downloader.DownloadFile;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.Downloader;
import com.zaltatro.downloader.FileStore;
import com.zaltatro.downloader.params.ParamsWrapper;
import com.zaltatro.framework.download.BaseDownloadService;
import com.zaltatro.framework.download.DefaultDownloader;
import com.zaltatro.framework.download.DownloadBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static com.zaltatro.game.showguys.utils.cachedPlayer.ProxyCacheTest.awaitOnMain;
import static com.zaltatro.game.showguys.utils.cachedPlayer.ProxyCacheTest.content;
import static com.zaltatro.game.showguys.utils.cachedPlayer.ProxyCacheTest.read;

/**
 * The download service's binder over DefaultDownloader and rows in GBox.db. (The app's DownloadStore
 * joins the build with the ring; until then a store over the same table stands in here.)
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * Fixed payload from ProxyCacheTest.content; each finished file is compared with it byte for
     * byte.
     */
    private static final byte[] VIDEO = content(100000);
    private HttpServer server;
    /**
     * Range header of each request in arrival order, or null when a request sent none.
     */
    private final List<String> ranges = new ArrayList<String>();
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                // Only the digits of the Range header are kept, so "bytes=40000-" gives offset
                // 40000. With no header the offset is 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // Offset 0 answers 200 with the whole body. Any other offset answers 206 with the
                // rest, e.g. 60000 bytes for offset 40000.
                exchange.sendResponseHeaders(from == 0 ? 200 : 206, VIDEO.length - from);
                OutputStream out = exchange.getResponseBody();
                out.write(VIDEO, from, VIDEO.length - from);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v/sg_video.mp4";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadsWithProgressToStateFiveAndKeepsTheRow() throws Exception {
        // The test does not create the Download subdirectory, so the download itself must make it
        // before writing.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Download/sg_video.mp4");
        final List<Integer> states = download(target);

        // The first state reported must be downloading.
        assertEquals(DownloadFile.STATE_DOWNLOADING, (int) states.get(0));
        assertArrayEquals(VIDEO, read(new java.io.FileInputStream(target)));
        DownloadFile row = new GBoxStore().query("key = ?", new String[] {url}).get(0);
        assertEquals(DownloadFile.STATE_FINISHED, row.getState());
        // A haveRead equal to the full length shows that the row was updated right to the end of
        // the file.
        assertEquals(VIDEO.length, row.getHaveRead());
        assertEquals(target.getPath(), row.getFilePath());
    }

    @Test
    public void resumesAPartialFileFromHaveRead() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sg_video.mp4");
        // The first 40000 bytes are written and a matching row is inserted, so the downloader
        // finds a partial download to resume.
        FileOutputStream out = new FileOutputStream(target);
        out.write(VIDEO, 0, 40000);
        out.close();
        DownloadFile partial = new DownloadFile();
        partial.setKey(url);
        partial.setResUrl(url);
        partial.setFilePath(target.getPath());
        partial.setHaveRead(40000);
        partial.setState(DownloadFile.STATE_DOWNLOADING);
        new GBoxStore().insert(partial);

        download(target);

        // The first request asks for the rest from byte 40000, and the final file matches the
        // whole payload, so the missing 60000 bytes were appended to the existing ones.
        assertEquals("bytes=40000-", ranges.get(0));
        assertArrayEquals(VIDEO, read(new java.io.FileInputStream(target)));
    }

    @Test
    public void aTaskWithARelativeUrlReportsAnErrorAndCanBeStartedAgain() throws Exception {
        // A relative URL cannot be fetched. Each start must still return true and be followed by
        // exactly one error callback.
        DownloadBinder binder = (DownloadBinder) Robolectric.buildService(TestDownloadService.class).create().get().onBind(new Intent());
        ParamsWrapper params = new ParamsWrapper();
        params.setKey("v/sg_video.mp4");
        params.setResUrl("v/sg_video.mp4");
        params.setFileName("sg_video.mp4");
        final List<Integer> errors = new ArrayList<Integer>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgressChanged(DownloadFile file, int status) {
            }

            @Override
            public void onError(DownloadFile file, int status) {
                errors.add(status);
            }
        };

        assertTrue(binder.startDownload(params, listener));
        awaitOnMain(() -> errors.size() == 1);
        // Starting the same key again after the error is accepted and fails again, so a failed
        // task does not block a restart.
        assertTrue(binder.startDownload(params, listener));
        awaitOnMain(() -> errors.size() == 2);
    }

    /**
     * Builds and creates a new service and takes its binder from onBind. The listener records
     * progress states as given and error statuses negated, so an error can be told apart from a
     * state in the returned list.
     */
    private List<Integer> download(File target) throws Exception {
        DownloadBinder binder = (DownloadBinder) Robolectric.buildService(TestDownloadService.class).create().get().onBind(new Intent());
        ParamsWrapper params = new ParamsWrapper();
        params.setKey(url);
        params.setResUrl(url);
        params.setSavePath(target.getPath());
        params.setFileName(target.getName());
        final List<Integer> states = new ArrayList<Integer>();
        assertTrue(binder.startDownload(params, new DownloadListener() {
            @Override
            public void onProgressChanged(DownloadFile file, int status) {
                states.add(status);
            }

            @Override
            public void onError(DownloadFile file, int status) {
                states.add(-status);
            }
        }));
        // Waits through awaitOnMain until a finished state is reported; the returned list then
        // holds every state reported up to that point.
        awaitOnMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(DownloadFile.STATE_FINISHED);
            }
        });
        return states;
    }

    /**
     * Wires the service to GBoxStore, DefaultDownloader and the app's cache directory, under which
     * these tests put their download paths.
     */
    public static class TestDownloadService extends BaseDownloadService {
        @Override
        protected FileStore createFileStore() {
            return new GBoxStore();
        }

        @Override
        protected Downloader createDownloader() {
            return new DefaultDownloader(this);
        }

        @Override
        protected String getDownloadDir() {
            return getCacheDir().getPath();
        }
    }

    /** The Download table's columns this test reads. */
    static class GBoxStore extends AbstractFileStore {
        /**
         * Opens the writable database on each call through DownloadDatabaseHelper.getInstance.
         */
        private SQLiteDatabase db() {
            return DownloadDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openWritableDatabase();
        }

        /**
         * Maps the five fields this test uses to the Download table's columns; insert and update
         * both use it.
         */
        private ContentValues values(DownloadFile file) {
            ContentValues cv = new ContentValues();
            cv.put("key", file.getKey());
            cv.put("resUrl", file.getResUrl());
            cv.put("filePath", file.getFilePath());
            cv.put("haveRead", file.getHaveRead());
            cv.put("state", file.getState());
            return cv;
        }

        @Override
        public long insert(DownloadFile file) {
            return db().insert("Download", null, values(file));
        }

        @Override
        public boolean update(DownloadFile file) {
            // Rows are matched by key, and the result is true only when at least one row changed.
            return db().update("Download", values(file), "key = ?", new String[] {file.getKey()}) > 0;
        }

        @Override
        public boolean updateFields(HashMap<String, Object> fields, String where, String[] whereArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean deleteByKey(String key) {
            return db().delete("Download", "key = ?", new String[] {key}) > 0;
        }

        @Override
        public List<DownloadFile> query(String where, String[] whereArgs) {
            List<DownloadFile> files = new ArrayList<DownloadFile>();
            // Columns are requested in a fixed order, so cursor indexes 0 to 4 below match key,
            // resUrl, filePath, haveRead and state.
            Cursor cursor = db().query("Download", new String[] {"key", "resUrl", "filePath", "haveRead", "state"}, where, whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                DownloadFile file = new DownloadFile();
                file.setKey(cursor.getString(0));
                file.setResUrl(cursor.getString(1));
                file.setFilePath(cursor.getString(2));
                file.setHaveRead(cursor.getLong(3));
                file.setState(cursor.getInt(4));
                files.add(file);
            }
            cursor.close();
            return files;
        }
    }
}
