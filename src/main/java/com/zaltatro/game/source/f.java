package com.zaltatro.game.source;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaltatro.game.cache.file.CountLimitedCache;
import com.zaltatro.game.cache.file.FileNamer;
import com.zaltatro.game.cache.file.FileOperation;
import com.zaltatro.game.cache.file.SizeLimitedCache;
import com.zaltatro.game.cache.file.UrlFileNamer;
import com.zaltatro.game.source.info.SourceCacheFactory;
import com.zaltatro.game.source.info.SourceInfoCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Local caching proxy. {@link #a(String)} gives the player a url on 127.0.0.1; the proxy fetches the
 * remote file into {@code <cache dir>/<name>.download} at once, streams it to the player as it
 * arrives, and renames it to {@code <cache dir>/<name>} when complete. A complete file is handed
 * out as a file:// uri. Listeners hear the cached share on the main thread.
 */
public class f {
    private static final String TAG = "ProxyCache";
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheRoot;
    private final FileNamer namer;
    private final FileOperation fileOperation;
    private final SourceInfoCache sourceInfoCache;
    /**
     * Bound to loopback on an ephemeral port (0) with a backlog of 8; port holds the number the
     * system picked.
     */
    private final ServerSocket serverSocket;
    private final int port;
    /**
     * The threads are daemons, so the pool does not keep the process alive. The pool is unbounded
     * because the accept loop holds one thread for good, and each connection and each download
     * holds one for its whole life.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ProxyCache");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Downloads in progress, keyed by remote url and guarded by the map's own monitor. An entry is
     * removed when its Fetch ends, whether it succeeded or failed.
     */
    private final Map<String, Fetch> fetches = new HashMap<String, Fetch>();
    /**
     * Listener lists keyed by url. A listener stays until a(b_2) removes it, and that removes it
     * from every list.
     */
    private final Map<String, List<b_2>> listeners = new HashMap<String, List<b_2>>();

    private f(a_2 builder) {
        cacheRoot = builder.cacheRoot;
        namer = builder.namer;
        fileOperation = builder.fileOperation;
        sourceInfoCache = builder.sourceInfoCache;
        // The folder is created before the server starts, so the first Fetch can write its temp
        // file.
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        port = serverSocket.getLocalPort();
        // The accept loop runs on the pool, so the constructor returns as soon as the socket is
        // bound.
        pool.submit(new Runnable() {
            @Override
            public void run() {
                acceptConnections();
            }
        });
    }

    /**
     * The url the player opens: the file:// uri of a complete cache file, else the proxy's url for
     * it, whose download starts now.
     */
    public String a(String url) {
        // The final name existing means the file is complete, because a download renames its temp
        // file into place only after checking the byte count.
        File file = cacheFile(url);
        if (file.exists()) {
            // The file is reported to fileOperation, the size or count limit, as used before it is
            // handed out.
            use(file);
            return Uri.fromFile(file).toString();
        }
        fetch(url);
        try {
            // The whole remote url is percent-encoded as the path, so serve can recover it by
            // decoding everything after the leading slash.
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the url is fully cached. */
    public boolean b(String url) {
        return cacheFile(url).exists();
    }

    /**
     * The same listener may be added twice for a url, and it then hears each event twice.
     */
    public void a(b_2 listener, String url) {
        synchronized (listeners) {
            List<b_2> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<b_2>();
                listeners.put(url, list);
            }
            list.add(listener);
        }
    }

    public void a(b_2 listener) {
        synchronized (listeners) {
            for (List<b_2> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, namer.generateName(url));
    }

    private void use(File file) {
        try {
            fileOperation.execute(file);
        } catch (IOException e) {
            Log.e(TAG, "Error using cache file " + file, e);
        }
    }

    private Fetch fetch(String url) {
        synchronized (fetches) {
            Fetch fetch = fetches.get(url);
            if (fetch == null) {
                fetch = new Fetch(url, cacheFile(url));
                fetches.put(url, fetch);
                pool.submit(fetch);
            }
            return fetch;
        }
    }

    /**
     * Runs on the main looper. The list is copied under the lock, so listeners may add or remove
     * themselves while they are being called.
     */
    private void notifyListeners(final File file, final String url, final int percents) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<b_2> list;
                synchronized (listeners) {
                    list = listeners.containsKey(url) ? new ArrayList<b_2>(listeners.get(url)) : new ArrayList<b_2>();
                }
                for (b_2 listener : list) {
                    listener.a(file, url, percents);
                }
            }
        });
    }

    private void acceptConnections() {
        // Runs until the server socket closes; an accept error is logged and the loop tries again.
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.submit(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "Error accepting a player connection", e);
            }
        }
    }

    /**
     * Answers one GET (with an optional "Range: bytes=N-") from the cache file, waiting for bytes
     * the download has not brought yet.
     */
    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            long offset = 0;
            String line;
            // Headers end at the first empty line. Only the start of a "bytes=N-" range is read,
            // so "bytes=100-199" is served from byte 100 to the end.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    String from = line.substring("range: bytes=".length(), line.indexOf('-'));
                    offset = Long.parseLong(from.trim());
                }
            }
            // From "GET /<encoded url> HTTP/1.1" this takes the second token and drops its leading
            // slash.
            String path = requestLine.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");

            Fetch fetch = null;
            File done = cacheFile(url);
            if (!done.exists()) {
                // Joins or starts the download for this url, then waits until its headers, or its
                // end, are known.
                fetch = fetch(url);
                fetch.awaitHeaders();
                // While this thread waited, the download may have completed or found the file
                // already complete; the finished file is then read directly.
                if (done.exists()) {
                    fetch = null;
                }
            }
            long length;
            String mime;
            RandomAccessFile source;
            if (fetch == null) {
                length = done.length();
                SourceInfo info = sourceInfoCache.get(url);
                mime = info != null ? info.mime : null;
                source = new RandomAccessFile(done, "r");
                use(done);
            } else {
                // length is -1 when the server sent no length. No Content-Length then goes out,
                // and the body ends when the download ends.
                length = fetch.length;
                mime = fetch.mime;
                source = fetch.open();
            }
            OutputStream out = socket.getOutputStream();
            // Example: offset 1000 into a 5000-byte file sends 206 with Content-Length 4000 and
            // Content-Range bytes 1000-4999/5000.
            StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
            headers.append("Accept-Ranges: bytes\r\n");
            if (length >= 0) {
                headers.append("Content-Length: ").append(length - offset).append("\r\n");
                if (offset > 0) {
                    headers.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
                }
            }
            if (mime != null) {
                headers.append("Content-Type: ").append(mime).append("\r\n");
            }
            out.write(headers.append("\r\n").toString().getBytes("UTF-8"));
            byte[] buffer = new byte[8 * 1024];
            try {
                // With a Fetch, each pass waits until the byte at offset is on disk, and the loop
                // stops when the download ends short of it. With a complete file, it stops at end
                // of file.
                while (fetch == null || fetch.awaitBytes(offset)) {
                    // Seeks on every pass because the file may have grown since the last read.
                    source.seek(offset);
                    int read = source.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    offset += read;
                }
            } finally {
                source.close();
            }
            out.flush();
        } catch (Exception e) {
            // Any failure, including the player closing its socket, ends only this connection.
            Log.w(TAG, "Player connection ended: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Downloads one url into its temp file, resuming from what an earlier run left there.
     */
    private class Fetch implements Runnable {
        private final String url;
        private final File done;
        private final File temp;
        /**
         * length stays -1 until headers arrive, or for good when the server gives no length.
         * available counts bytes on disk, including any resumed prefix. These mutable fields are
         * guarded by this Fetch's monitor.
         */
        private long length = -1;
        private String mime;
        private long available;
        private boolean headersKnown;
        private boolean finished;

        Fetch(String url, File done) {
            this.url = url;
            this.done = done;
            this.temp = new File(done.getPath() + TEMP_SUFFIX);
        }

        @Override
        public void run() {
            try {
                download();
            } catch (IOException e) {
                Log.e(TAG, "Error fetching " + url, new ProxyException("Error fetching " + url, e));
            } finally {
                // Both flags are set even on failure, so waiters in awaitHeaders and awaitBytes
                // wake and give up instead of waiting forever.
                synchronized (this) {
                    finished = true;
                    headersKnown = true;
                    notifyAll();
                }
                // Removed after the flags are set, so a later request for this url starts a new
                // Fetch that resumes from the temp file.
                synchronized (fetches) {
                    fetches.remove(url);
                }
            }
        }

        private void download() throws IOException {
            // Another Fetch may have completed the file since this one was queued.
            if (done.exists()) {
                return;
            }
            // Bytes left in the temp file by an earlier run are kept, and the request asks only
            // for the rest.
            long offset = temp.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                throw new IOException("Response code " + code + " for " + url);
            }
            // A 200 reply means the server sent the whole file, so offset drops to 0 and the
            // stream below opens without append, rewriting the temp file from the start.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                offset = 0;
            }
            long contentLength = connection.getContentLength();
            FileOutputStream out = new FileOutputStream(temp, offset > 0);
            synchronized (this) {
                // The total is the resumed prefix plus this reply's length: 3000 bytes on disk and
                // a 206 with Content-Length 7000 give 10000.
                length = contentLength < 0 ? -1 : offset + contentLength;
                mime = connection.getContentType();
                available = offset;
                headersKnown = true;
                notifyAll();
            }
            // Stored so that a later serve of the complete file can still send its mime type.
            sourceInfoCache.put(url, new SourceInfo(url, (int) length, mime));
            InputStream in = connection.getInputStream();
            int lastPercents = -1;
            try {
                byte[] buffer = new byte[8 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    synchronized (this) {
                        available += read;
                        notifyAll();
                    }
                    // Example: 2500 of 10000 bytes gives 25, and an unknown length always gives 0.
                    // The value 100 is held back until after the rename.
                    int percents = length > 0 ? (int) (available * 100 / length) : 0;
                    if (percents != lastPercents && percents < 100) {
                        lastPercents = percents;
                        notifyListeners(temp, url, percents);
                    }
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            synchronized (this) {
                // When a known length comes up short, the temp file stays in place for a later
                // Fetch to resume.
                if (length >= 0 && available != length) {
                    throw new IOException("Fetched " + available + " of " + length + " bytes of " + url);
                }
                // The rename happens under the monitor, so open(), which is synchronized too,
                // finds either the temp file or the final one.
                if (!temp.renameTo(done)) {
                    throw new IOException("Cannot rename " + temp + " to " + done);
                }
            }
            notifyListeners(done, url, 100);
            use(done);
        }

        synchronized void awaitHeaders() throws InterruptedException {
            while (!headersKnown) {
                wait();
            }
        }

        /** Opens whichever file holds the bytes now; an open file survives the final rename. */
        synchronized RandomAccessFile open() throws IOException {
            return new RandomAccessFile(done.exists() ? done : temp, "r");
        }

        /** Waits until the byte at offset is cached; false when it never will be. */
        synchronized boolean awaitBytes(long offset) throws InterruptedException {
            // Returns true as soon as byte offset is on disk: with available at 8192, offset 8191
            // passes at once and offset 8192 waits.
            while (available <= offset && !finished) {
                wait();
            }
            return available > offset;
        }
    }

    /**
     * Builder: cache folder (default: the app's cache folder /video-cache), file namer, and size
     * (default 512 MB) or count limit.
     */
    public static class a_2 {
        private File cacheRoot;
        /**
         * The default limit is 512 MB, that is 536870912 bytes; the int product fits because it is
         * below 2^31.
         */
        private FileNamer namer = new UrlFileNamer();
        private FileOperation fileOperation = new SizeLimitedCache(512 * 1024 * 1024);
        private final SourceInfoCache sourceInfoCache;

        public a_2(Context context) {
            sourceInfoCache = SourceCacheFactory.create(context);
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public a_2 a(File cacheDir) {
            this.cacheRoot = cacheDir;
            return this;
        }

        public a_2 a(FileNamer namer) {
            this.namer = namer;
            return this;
        }

        /**
         * a(long) and a(int) differ only by argument type: a literal 100 picks the count limit,
         * and 100L picks the size limit.
         */
        public a_2 a(long maxSize) {
            this.fileOperation = new SizeLimitedCache(maxSize);
            return this;
        }

        public a_2 a(int maxCount) {
            this.fileOperation = new CountLimitedCache(maxCount);
            return this;
        }

        public f a() {
            return new f(this);
        }
    }
}
