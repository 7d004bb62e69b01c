/*
 * Exercises the caching proxy behind the audio player against a local HTTP server. The server
 * answers any path with generated bytes, 200000 for one.mp3 and 300000 otherwise, and counts its
 * requests, which tells the tests whether data came from the remote host or from a cache file. The
 * first test reads a song through the proxy url, then through the cached file, then lets a second
 * song push the total past the size limit. The second test prepares a song through
 * PlayerController and the bound MusicService and reads the cache file reported to its listener.
 */
package com.zaltatro.game.showguys.utils.cachedPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.game.source.b_2;
import com.zaltatro.game.source.f;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ProxyCacheTest {
    private HttpServer server;
    /**
     * Counts hits on the remote host, so a read served from the cache leaves the count unchanged.
     */
    private final AtomicInteger remoteRequests = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                remoteRequests.incrementAndGet();
                // Each body is built fresh by content, so its bytes depend only on its length and
                // the tests can rebuild the expected data.
                byte[] body = content(exchange.getRequestURI().getPath().endsWith("one.mp3") ? 200000 : 300000);
                exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void servesThroughLoopbackThenFromCacheAndTrimsToSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = CacheDirectory.getDirectory(context);
        // The 400000-byte limit lies between one song (200000) and both songs together (500000),
        // so caching the second song must evict the first.
        ProxyCacheManager.init(context, dir.getPath(), -1, 400000L);
        final f proxy = ProxyCacheManager.getProxy();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
        final String one = base + "one.mp3";
        final String two = base + "two.mp3";
        final Map<String, File> ready = new HashMap<String, File>();
        // The anonymous b_2 keeps only files reported as 100 percent available, so ready maps a
        // url to its cache file once that url is complete.
        b_2 listener = new b_2() {
            @Override
            public void a(File cacheFile, String url, int percentsAvailable) {
                if (percentsAvailable == 100) {
                    ready.put(url, cacheFile);
                }
            }
        };
        proxy.a(listener, one);

        // Before the song is cached, the url handed out is expected to point at the local proxy,
        // so reading it makes the proxy fetch from the server.
        String proxyUrl = ProxyCacheManager.getProxyUrl(one);
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
        assertArrayEquals(content(200000), read(new URL(proxyUrl).openStream()));
        awaitOnMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready.containsKey(one);
            }
        });
        assertTrue(proxy.b(one));
        // The finished file must sit directly in the directory that was passed to init.
        assertEquals(dir, ready.get(one).getParentFile());

        // Complete: the second request is answered by the cache file, not the remote host.
        String cached = ProxyCacheManager.getProxyUrl(one);
        assertTrue(cached, cached.startsWith("file://"));
        assertArrayEquals(content(200000), read(new URL(cached).openStream()));
        assertEquals(1, remoteRequests.get());

        // Nothing reads the second song's proxy url, yet it is fetched; 500 KB > 400 KB drops the older song.
        Thread.sleep(50);
        proxy.a(listener, two);
        ProxyCacheManager.getProxyUrl(two);
        awaitOnMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready.containsKey(two) && !proxy.b(one);
            }
        });
        assertTrue(proxy.b(two));
        // The second file's length equals the full 300000-byte body, which shows that the download
        // completed even though nothing read its proxy url.
        assertEquals(300000, ready.get(two).length());
    }

    @Test
    public void preparedSongReachesItsListenerThroughTheBoundService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow is told to hand out the binder of a fresh MusicService instance whenever that
        // service is bound, since Robolectric runs no real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), new MusicService().onBind(null));
        PlayerController.init(app);
        ProxyCacheManager.init(app, CacheDirectory.getDirectory(app).getPath(), -1, -1L);
        // Idling the main looper delivers the service connection before prepare is called.
        shadowOf(Looper.getMainLooper()).idle();
        String song = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/one.mp3";
        // ShadowMediaPlayer only prepares data sources it has media info for, so the proxy url the
        // player is expected to open is registered with a 5000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ProxyCacheManager.getProxyUrl(song)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final String[] ready = new String[1];

        PlayerController.prepare(app, song, new PlayerController.PlayerListener() {
            @Override
            public void onStateChanged(PlayerController playerController, PlayerController.PlayerState state) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onCacheReady(String path) {
                ready[0] = path;
            }

            @Override
            public void onCompleted() {
            }
        });
        awaitOnMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready[0] != null;
            }
        });
        // The path given to onCacheReady must hold the whole 200000-byte body.
        assertArrayEquals(content(200000), read(new java.io.FileInputStream(ready[0])));
    }

    public static byte[] content(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Adding the length makes the pattern differ between sizes. For length 200000, byte 0
            // is 200000 mod 256 = 64 and byte 1 is 200031 mod 256 = 95.
            bytes[i] = (byte) (i * 31 + length);
        }
        return bytes;
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, so chunks of up to 8192 bytes are appended until
        // then, and the stream is closed after the last chunk.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void awaitOnMain(Callable<Boolean> condition) throws Exception {
        // Sleeps 10 ms and idles the main looper on each round, so that work posted from
        // background threads gets delivered. The condition is evaluated once more for the final
        // assertion.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }
}
