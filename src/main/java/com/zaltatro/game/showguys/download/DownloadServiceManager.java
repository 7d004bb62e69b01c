/*
 * Static gateway to the running DownloadService. bind starts the service and binds to it. When the
 * connection arrives, the DownloadBinder is kept in a static field shared by all callers, the
 * caller's OnBoundListener is notified and the queued listeners are registered. enqueue and
 * deleteFile act only while that binder is set, so a connection must have arrived first. Before
 * that, enqueue returns false and deleteFile does nothing.
 */
package com.zaltatro.game.showguys.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zaltatro.downloader.DownloadFile;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.params.ParamsWrapper;
import com.zaltatro.framework.download.DownloadBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadServiceManager {
    /**
     * Keyed by the wrapper made inside bind; each call makes a new wrapper, so each successful
     * bind adds its own entry.
     */
    private static HashMap<Context, DownloadServiceConnection> connections = new HashMap<Context, DownloadServiceConnection>();
    private static DownloadBinder service;
    /**
     * Drained into the binder and cleared on each connection that delivers a DownloadBinder.
     */
    private static ArrayList<DownloadListener> pendingListeners = new ArrayList<DownloadListener>();

    public interface OnBoundListener {
        void onBound();
    }

    private static class DownloadServiceConnection implements ServiceConnection {

        private OnBoundListener listener;

        public DownloadServiceConnection(OnBoundListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only a DownloadBinder is accepted; any other binder leaves the static field
            // unchanged and notifies no one.
            if (service != null && service instanceof DownloadBinder) {
                DownloadServiceManager.service = (DownloadBinder) service;
                if (listener != null)
                    listener.onBound();
                // This runs after the callback, so onBound fires before the pending listeners are
                // attached to the binder.
                if (pendingListeners != null && pendingListeners.size() > 0) {
                    for (DownloadListener listener : pendingListeners) {
                        DownloadServiceManager.service.addDownloadListener(listener);
                    }
                    pendingListeners.clear();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // With the binder cleared, enqueue returns false and deleteFile skips until a later
            // connection sets it again.
            service = null;
        }

    }

    public static DownloadBinding bind(Context context, OnBoundListener listener) {
        ContextWrapper cw = new ContextWrapper(context);
        DownloadBinding binding = null;
        // The explicit start keeps the service running apart from the binding, because binding
        // with flags 0 (no BIND_AUTO_CREATE) would not create the service.
        cw.startService(new Intent(cw, DownloadService.class));
        DownloadServiceConnection sb = new DownloadServiceConnection(listener);
        // Returns null when bindService fails; only a successful bind is recorded and wrapped in a
        // DownloadBinding.
        if (cw.bindService((new Intent()).setClass(cw, DownloadService.class), sb, 0)) {
            connections.put(cw, sb);
            binding = new DownloadBinding(cw);
        }
        return binding;
    }

    private static boolean isServiceBound() {
        return service != null;
    }

    /**
     * Hands the task to the bound service; returns false while the service is not bound.
     */
    public static boolean enqueue(ParamsWrapper paramsWrapper, final DownloadListener listener) {
        if (isServiceBound()) {
            // The result is whatever the binder's startDownload reports.
            return service.startDownload(paramsWrapper, listener);
        } else {
            Log.i("VideoDetailFragment", "服务未绑定");
            return false;
        }
    }

    public static void deleteFile(DownloadFile downloadFile, boolean isDeleteTask) {
        if (isServiceBound()) {
            service.deleteFile(downloadFile, isDeleteTask);
        }
    }

    public static class DownloadBinding {
        ContextWrapper wrapper;

        DownloadBinding(ContextWrapper context) {
            wrapper = context;
        }
    }
}
