/*
 * Tests HttpClient against a JDK HttpServer bound to loopback on a free port, started in setUp and
 * stopped in tearDown. The server handler records each exchange and its body in shared lists, then
 * answers status 200 with whatever string the test last put in reply. send() blocks the test
 * thread on a latch until a callback fires, so the recorded request is in place before the test
 * asserts on it. The tests cover a signed JSON post, the error codes for a refused, an unparseable
 * and an unreachable answer, ResponseCallback2's success/failure split and its thread, and the raw
 * upload with its headers and progress.
 */
package com.zaltatro.showguys.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.showguys.framework.util.Components;
import com.zaltatro.showguys.framework.util.HashUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The signed API call and the video upload, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String baseUrl;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile; each
     * test must set it before sending.
     */
    private volatile String reply;
    /**
     * Filled on the server thread; both lists are appended together under the lock on this list,
     * so index i of each belongs to the same request.
     */
    private final List<HttpExchange> requests = new ArrayList<>();
    private final List<byte[]> bodies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Components.Initializer.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the OS choose a free port, read back below for baseUrl; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before responding, because the exchange is closed
            // right after the reply is written.
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (requests) {
                requests.add(exchange);
                bodies.add(body);
            }
            byte[] out = reply.getBytes("UTF-8");
            // The length sent is the byte count of the UTF-8 reply, not its character count, so
            // multi-byte text is not cut off.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // The trailing "/v1/" is what the cmd gets appended to, giving the path "/v1/Song/Detail"
        // that the first test expects.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Keeps whatever ApiResponse hands to handleData; it stays null when handleData is not called,
     * as in the refused case below.
     */
    static class DataResponse extends ApiResponse {
        String data;

        @Override
        protected void handleData(String data) {
            this.data = data;
        }
    }

    /** Sends one request and waits for the callback on the OkHttp thread. */
    private int[] send(ApiRequest request) throws Exception {
        // Slot 0 becomes 1 on success and slot 1 takes the error code, so {1,0} means success and
        // {0,code} means error.
        final int[] result = {0, 0};
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().send(request, new ResponseCallback() {
            @Override
            public void onSuccess(ResponseParser parser) {
                result[0] = 1;
                done.countDown();
            }

            @Override
            public void onError(int code) {
                result[1] = code;
                done.countDown();
            }
        });
        // If neither callback arrives within 10 seconds, the test fails here instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    private ApiRequest.RequestBuilder builder(String url, DataResponse parser) {
        // Every request from this helper posts songId 42 under cmd "Song/Detail" and parses into
        // the given DataResponse.
        RequestParams params = new RequestParams();
        params.put("songId", 42);
        return new ApiRequest.RequestBuilder().setUrl(url).setCmd("Song/Detail").setCallback(parser).addParam(params);
    }

    @Test
    public void signedPostReachesServerAndSuccessReachesHandleData() throws Exception {
        reply = "{\"RespCode\":1,\"Errmsg\":\"\",\"Data\":{\"id\":42}}";
        DataResponse parser = new DataResponse();
        ApiRequest.RequestBuilder builder = builder(baseUrl, parser);
        assertEquals(1, send(builder.build())[0]);

        HttpExchange exchange = requests.get(0);
        assertEquals("POST", exchange.getRequestMethod());
        assertEquals("/v1/Song/Detail", exchange.getRequestURI().getPath());
        JSONObject posted = new JSONObject(new String(bodies.get(0), "UTF-8"));
        // The posted JSON splits into a Body holding the params and a Header holding the signature
        // fields.
        assertEquals(42, posted.getJSONObject("Body").getInt("songId"));
        JSONObject header = posted.getJSONObject("Header");
        // The builder exposes the timestamp and nonce it used, so the test can recompute the
        // signature from the same inputs.
        assertEquals(builder.timestamp, header.getLong("AppTime"));
        // AppRandom is Base64 text that decodes to exactly 256 bytes.
        assertEquals(256, Base64.decode(header.getString("AppRandom"), Base64.DEFAULT).length);
        // The signature input ends in the lower-cased cmd: "Song/Detail" is signed as
        // "song/detail".
        assertEquals(HashUtils.hash(builder.nonce + builder.timestamp + Components.appInfo.getAppKey() + "song/detail"),
                header.getString("AppSign"));
        assertEquals(1, parser.getCode());
        assertEquals(42, new JSONObject(parser.data).getInt("id"));
    }

    @Test
    public void errorPaths() throws Exception {
        // A RespCode other than 1 still arrives through onSuccess: code and message reach the
        // parser, but handleData is never called, so data stays null.
        reply = "{\"RespCode\":3,\"Errmsg\":\"token expired\",\"Data\":{\"id\":1}}";
        DataResponse refused = new DataResponse();
        assertEquals(1, send(builder(baseUrl, refused).build())[0]);
        assertEquals(3, refused.getCode());
        assertEquals("token expired", refused.getMessage());
        assertNull(refused.data);

        reply = "<html>bad gateway</html>";
        // A body that is not JSON is reported through onError with code 259.
        assertEquals(259, send(builder(baseUrl, new DataResponse()).build())[1]);

        int port = server.getAddress().getPort();
        server.stop(0);
        // Once the server is stopped, a request to its old port cannot connect and is reported as
        // 256.
        assertEquals(256, send(builder("http://127.0.0.1:" + port + "/v1/", new DataResponse()).build())[1]);
    }

    @Test
    public void responseCallback2SplitsOnCodeOneOnMainLooper() {
        final List<String> calls = new ArrayList<>();
        final AtomicReference<Looper> looper = new AtomicReference<>();
        // ResponseCallback2 is driven through the raw ResponseCallback entry points, the same path
        // HttpClient uses.
        ResponseCallback2<DataResponse> callback = new ResponseCallback2<DataResponse>() {
            @Override
            protected void onFailure(int code, String message) {
                calls.add("failure " + code + " " + message);
            }

            @Override
            protected void onSuccess(DataResponse response) {
                looper.set(Looper.myLooper());
                calls.add("success");
            }
        };
        DataResponse ok = new DataResponse();
        ok.setCode(1);
        DataResponse refused = new DataResponse();
        // Code 5 means not successful, so it goes to onFailure with the parser's code and message:
        // "failure 5 no".
        refused.setCode(5);
        refused.setMessage("no");
        ((ResponseCallback) callback).onSuccess(ok);
        ((ResponseCallback) callback).onSuccess(refused);
        callback.onError(256);
        // Nothing is recorded until the main looper runs; onSuccess is checked below to have run
        // on the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(3, calls.size());
        assertEquals("success", calls.get(0));
        assertEquals("failure 5 no", calls.get(1));
        // Only the code is checked for an onError failure, because the message text is not part of
        // the test.
        assertTrue(calls.get(2).startsWith("failure 256"));
        assertEquals(Looper.getMainLooper(), looper.get());
    }

    @Test
    public void uploadVideoPostsOctetStreamWithHeadersAndProgress() throws Exception {
        reply = "{\"status\":1,\"errorCode\":0,\"fileName\":\"v.mp4\"}";
        File file = File.createTempFile("upload", ".mp4");
        byte[] content = new byte[5000];
        // The content is (byte) i, which repeats every 256 bytes, so the file is not all zeros and
        // its MD5 is meaningful.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final AtomicInteger completed = new AtomicInteger();
        final List<Long> remaining = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The arguments are the upload URL, the file, the value sent as Authorization and the
        // value sent as TimeStamp.
        HttpClient.getInstance().uploadVideo(baseUrl + "upload", file, "auth-1", 1700000000, new HttpClient.UploadListener() {
            @Override
            public void onProgress(long totalBytes, long remainderBytes) {
                remaining.add(remainderBytes);
            }

            @Override
            public void onComplete() {
                completed.incrementAndGet();
                done.countDown();
            }

            @Override
            public void onFailure(int code, String msg) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, completed.get());
        HttpExchange exchange = requests.get(0);
        assertEquals("POST", exchange.getRequestMethod());
        // startsWith allows a charset or other parameter to follow the media type.
        assertTrue(exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/octet-stream"));
        assertEquals(HashUtils.getFileMd5(file).toLowerCase(), exchange.getRequestHeaders().getFirst("Content-MD5"));
        assertEquals("auth-1", exchange.getRequestHeaders().getFirst("Authorization"));
        assertEquals("1700000000", exchange.getRequestHeaders().getFirst("TimeStamp"));
        // The regex keeps only a trailing "&fileSize=N", so this passes only when fileSize is the
        // last query parameter and equals the file length.
        assertEquals("fileSize=5000", exchange.getRequestURI().getQuery().replaceAll(".*&(fileSize=\\d+)$", "$1"));
        // The body is the file's bytes alone, with no multipart wrapping.
        assertEquals(5000, bodies.get(0).length);
        assertFalse(remaining.isEmpty());
        // The last progress report must show 0 bytes remaining.
        assertEquals(Long.valueOf(0), remaining.get(remaining.size() - 1));
    }

    @Test
    public void uploadAnsweredWithAPageInsteadOfJsonReportsFailure() throws Exception {
        reply = "<html>bad gateway</html>";
        File file = File.createTempFile("upload", ".mp4");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5000]);
        }
        final AtomicInteger failure = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().uploadVideo(baseUrl + "upload", file, "auth-1", 1700000000, new HttpClient.UploadListener() {
            @Override
            public void onProgress(long totalBytes, long remainderBytes) {
            }

            @Override
            public void onComplete() {
                done.countDown();
            }

            @Override
            public void onFailure(int code, String msg) {
                failure.set(code);
                done.countDown();
            }
        });
        assertTrue("the listener hears back", done.await(10, TimeUnit.SECONDS));
        // An HTML answer to an upload is reported through onFailure with code -1, not through
        // onComplete.
        assertEquals(-1, failure.get());
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until end of stream (-1); an empty stream yields an empty
        // array.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
