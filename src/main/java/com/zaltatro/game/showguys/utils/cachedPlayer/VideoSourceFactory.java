/*
 * Turns a file id into a playable path and delivers it through VideoCallback. Id 2 takes the
 * string from ProxyCacheManager.getProxyUrl and calls onReady at once, and that string is null
 * before the proxy is initialised. Any other id starts a download keyed by hash into localpath,
 * calls onReady with the file path once a progress event reports state 5, and calls onError on any
 * download error. For example, hash "abc" with localpath "/data/v" saves to "/data/v/sg_abc.mp4".
 */
package com.zaltatro.game.showguys.utils.cachedPlayer;

import com.zaltatro.downloader.DownloadFile;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.params.ParamsWrapper;
import com.zaltatro.game.showguys.download.DownloadHelper;
import com.zaltatro.showguys.framework.util.Logger;

import java.io.File;

public class VideoSourceFactory {
    private final String TAG = "VideoFactory";

    public void resolveUrl(int fileId, String hash, final String url, String localpath, final VideoCallback callback) {
        switch (fileId) {
            case 2: {
                String path = ProxyCacheManager.getProxyUrl(url);
                callback.onReady(path);
            }
            break;
            default: {
                ParamsWrapper pw = new ParamsWrapper();
                pw.setKey(hash);
                pw.setResUrl(url);
                // The name depends only on hash, so the same hash always maps to the same file in
                // localpath.
                String name = "sg_" + hash + ".mp4";
                pw.setSavePath(localpath + File.separator + name);
                pw.setFileName(name);
                DownloadHelper.startDownload(pw, new DownloadListener() {

                    @Override
                    public void onProgressChanged(DownloadFile downloadFile, int state) {
                        Logger.log(TAG, "onProgressChanged:" + downloadFile.getFilePath() + ":" + state);

                        if (state == 5) { //完成
                            callback.onReady(downloadFile.getFilePath());
                        }
                    }

                    @Override
                    public void onError(DownloadFile downloadFile, int state) {
                        callback.onError();
                    }

                });
            }
            break;
        }

    }

    public interface VideoCallback {
        public void onReady(String path);

        public void onError();
    }
}
