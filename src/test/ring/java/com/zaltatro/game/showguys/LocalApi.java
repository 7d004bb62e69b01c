package com.zaltatro.game.showguys;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.game.showguys.utils.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A backend on 127.0.0.1 for the presenter tests: ApiConfig.BASE_URL points at it, each cmd is
 * answered with the {"RespCode","Errmsg","Data"} envelope set for it, and every request is kept as
 * "cmd body".
 */
public class LocalApi {

    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LocalApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String cmd = exchange.getRequestURI().getPath().substring(1);
                requests.add(cmd + " " + read(exchange.getRequestBody()));
                String reply = replies.get(cmd);
                byte[] bytes = (reply != null ? reply : envelope(0, "no reply for " + cmd, "\"\""))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        ApiConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void ok(String cmd, String data) {
        replies.put(cmd, envelope(1, "", data));
    }

    public void fail(String cmd, int code, String message) {
        replies.put(cmd, envelope(code, message, "\"\""));
    }

    public String request(String cmd) {
        for (String request : requests) {
            if (request.startsWith(cmd + " ")) {
                return request;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String envelope(int code, String message, String data) {
        return "{\"RespCode\":" + code + ",\"Errmsg\":\"" + message + "\",\"Data\":" + data + "}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
