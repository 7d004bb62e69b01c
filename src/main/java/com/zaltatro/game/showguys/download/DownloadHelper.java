/*
 * Prepares and launches video downloads. buildParams turns a VideoEntity into download parameters.
 * startDownload checks the network, the external storage mount and free space, then passes those
 * parameters and a listener to DownloadServiceManager. A failed check shows a toast and returns
 * before anything is queued.
 */
package com.zaltatro.game.showguys.download;

import android.content.Context;

import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.params.ParamsWrapper;
import com.zaltatro.game.showguys.utils.NetworkUtils;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.StorageUtils;

import java.util.Hashtable;

public class DownloadHelper {

    private static Hashtable<String, Boolean> runningTasks = new Hashtable<String, Boolean>();

    public static void startDownload(ParamsWrapper paramsWrapper, final DownloadListener listener) {
        final Context context = AppController.getInstance().getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show("请检查您的网络连接");
            return;
        }
        if (!StorageUtils.isExternalMounted()) {
            ToastUtils.show("SD卡未挂载");
            return;
        }

        // Space is checked against the size held in paramsWrapper; buildParams sets no size
        // itself.
        if (!StorageUtils.hasEnoughSpace(paramsWrapper.getFileSize())) {
            ToastUtils.show("SD卡空间不足");
            return;
        }

        DownloadServiceManager.enqueue(paramsWrapper, listener);
    }

    /**
     * @param prop
     *            关键信息全部可以从这个里取
     */
    public static ParamsWrapper buildParams(VideoEntity prop) {
        // The video URL is both the download source and the key that DownloadTable uses to find,
        // update and delete the row.
        String resUrl = prop.getVideoUrl();
        String key = prop.getVideoUrl();
        // A null hash or a zero id each become "_". For example, hash "ab" with id 0 gives "ab_",
        // and the next line turns that into "sg_ab_.mp4".
        String fileName = (prop.getVideoHash() == null ? "_" : prop.getVideoHash())
                + (prop.getVideoId() == 0 ? "_" : prop.getVideoId());
        fileName = "sg_" + fileName + ".mp4";
        // downloadDir is joined to the name directly, so it must already end with a path
        // separator.
        String savePath = StoragePaths.downloadDir + fileName;
        ParamsWrapper params = new ParamsWrapper();
        params.setKey(key);
        params.setResUrl(resUrl);
        params.setSavePath(savePath);
        params.setFileName(fileName);
        return params;
    }
}
