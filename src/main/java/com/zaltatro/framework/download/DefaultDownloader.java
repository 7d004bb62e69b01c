/*
 * Downloads one task with a blocking OkHttp call and writes the body into the target file from the
 * resume offset. It updates the task's size, progress and state as it goes. The whole transfer and
 * every listener call run on the caller's thread. Any IOException, a non-2xx status included, ends
 * in state 4 and onError, and the file and response are closed on every path.
 */
package com.zaltatro.framework.download;

import android.content.Context;

import com.zaltatro.downloader.DownloadFile;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * {@link Downloader} over HTTP(S) with OkHttp; a task resumes with a Range request after the bytes
 * it already saved.
 */
public class DefaultDownloader implements Downloader {
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public DefaultDownloader(Context context) {
    }

    @Override
    public void download(DownloadFile file, DownloadListener listener) {
        File target = new File(file.getFilePath());
        // Resumes only as far as both the recorded progress and the bytes on disk reach; haveRead
        // 5000 with a 3000-byte file resumes at 3000.
        long offset = target.exists() ? Math.min(file.getHaveRead(), target.length()) : 0;
        Request.Builder request = new Request.Builder().url(file.getResUrl());
        if (offset > 0) {
            request.addHeader("Range", "bytes=" + offset + "-");
        }
        Response response = null;
        RandomAccessFile out = null;
        try {
            response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + file.getResUrl());
            }
            // A 200 answer to a Range request carries the whole file, so writing restarts at byte
            // 0.
            if (response.code() != 206) {
                offset = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            // Content length counts only the bytes sent, so the total adds the offset: 4000
            // already saved plus 6000 sent gives 10000.
            file.setFileSize(length < 0 ? 0 : offset + length);
            file.setMimeType(body.contentType() != null ? body.contentType().toString() : null);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            out = new RandomAccessFile(target, "rw");
            // Cuts the file at the offset so that stale bytes past it don't survive a restart or a
            // shorter body.
            out.setLength(offset);
            out.seek(offset);
            file.setHaveRead(offset);
            file.setState(DownloadFile.STATE_DOWNLOADING);
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8 * 1024];
            int lastPercents = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked before each write, so a deleted task stops within one 8 KB chunk and
                // sends no final report.
                if (file.getIsDelete() == 1) {
                    return;
                }
                out.write(buffer, 0, read);
                file.setHaveRead(file.getHaveRead() + read);
                int percents = file.getFileSize() > 0 ? (int) (file.getHaveRead() * 100 / file.getFileSize()) : 0;
                // Reports only when the whole percent changes, at most 101 times for a known size;
                // with size 0 the percent stays 0 and only the first chunk reports.
                if (percents != lastPercents) {
                    lastPercents = percents;
                    listener.onProgressChanged(file, DownloadFile.STATE_DOWNLOADING);
                }
            }
            file.setFileSize(file.getHaveRead());
            file.setState(DownloadFile.STATE_FINISHED);
            listener.onProgressChanged(file, DownloadFile.STATE_FINISHED);
        } catch (IOException e) {
            file.setState(DownloadFile.STATE_FAILED);
            listener.onError(file, DownloadFile.STATE_FAILED);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (response != null) {
                response.close();
            }
        }
    }
}
