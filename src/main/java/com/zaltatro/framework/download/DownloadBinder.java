/*
 * Runs download tasks on a pool of three worker threads and passes their progress to listeners on
 * the main thread. startDownload loads or creates the task's store row, records it in running
 * under its key, and submits the Downloader call. The Downloader's callbacks save the row and go
 * through report, which notifies the global listeners and the task's own listeners and drops both
 * entries once the task errs or finishes. deleteFile stops a run through the isDelete flag.
 * running and taskListeners are only touched while holding the running lock.
 */
package com.zaltatro.framework.download;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.downloader.DownloadFile;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.Downloader;
import com.zaltatro.downloader.FileStore;
import com.zaltatro.downloader.params.ParamsWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download service's in-process interface. Each task is a row of the file store, keyed by the
 * params' key; its progress is saved there and reported to the listeners on the main thread.
 */
public class DownloadBinder extends Binder {
    private final FileStore store;
    private final Downloader downloader;
    private final String downloadDir;
    /**
     * At most three downloads run at once. Later tasks wait in the queue but are already in
     * running, so a second start for them joins the queued run.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    /**
     * Maps a key to the task instance that is queued or running. The entry stays until report sees
     * an error or state 5, or deleteFile removes it.
     */
    private final Map<String, DownloadFile> running = new HashMap<String, DownloadFile>();
    private final Map<String, List<DownloadListener>> taskListeners = new HashMap<String, List<DownloadListener>>();

    DownloadBinder(FileStore store, Downloader downloader, String downloadDir) {
        this.store = store;
        this.downloader = downloader;
        this.downloadDir = downloadDir;
    }

    /**
     * Starts (or resumes) the task, or joins it when it runs already. A task whose file is complete
     * reports state 5 at once.
     */
    public boolean startDownload(ParamsWrapper params, DownloadListener listener) {
        final String key = params.getKey();
        // The check and the insert happen under one lock, so two calls for the same key start only
        // one run.
        synchronized (running) {
            addTaskListener(key, listener);
            if (running.containsKey(key)) {
                return true;
            }
            List<DownloadFile> rows = store.query("key = ?", new String[] {key});
            final DownloadFile file;
            // An existing row keeps its own url and path; only isDelete is cleared, so its
            // progress is saved again.
            if (rows != null && !rows.isEmpty()) {
                file = rows.get(0);
                file.setIsDelete(0);
            } else {
                file = new DownloadFile();
                file.setKey(key);
                file.setResUrl(params.getResUrl());
                file.setFileName(params.getFileName());
                file.setFilePath(params.getFilePath() != null ? params.getFilePath() : new File(downloadDir, params.getFileName()).getPath());
                file.setState(DownloadFile.STATE_WAITING);
                file.setId(store.insert(file));
            }
            // A finished row is reported at once, and that report also drops the listener just
            // added. A row whose file is missing falls through to a fresh fetch.
            if (file.getState() == DownloadFile.STATE_FINISHED && new File(file.getFilePath()).exists()) {
                report(file, file.getState(), false);
                return true;
            }
            running.put(key, file);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                    downloader.download(file, new DownloadListener() {
                        @Override
                        public void onProgressChanged(DownloadFile file, int status) {
                            // Progress that arrives after a delete is not saved, so it can't
                            // overwrite the row that deleteFile reset or removed.
                            if (file.getIsDelete() == 0) {
                                store.update(file);
                            }
                            report(file, status, false);
                        }

                        @Override
                        public void onError(DownloadFile file, int status) {
                            if (file.getIsDelete() == 0) {
                                store.update(file);
                            }
                            report(file, status, true);
                        }
                    });
                    } catch (RuntimeException e) {
                        // Reported as an error so the key leaves running; otherwise later starts
                        // for this key would only join a run that has ended.
                        report(file, file.getState(), true);
                    }
                }
            });
            return true;
        }
    }

    /** Adds a listener that hears every task. */
    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Stops the task and deletes its file; with deleteTask its row goes too, else the row starts
     * over.
     */
    public void deleteFile(DownloadFile file, boolean deleteTask) {
        synchronized (running) {
            // The running instance may be a different object from the argument, so the flag is set
            // on that instance; its worker stops at its next chunk and its task listeners are not
            // told.
            DownloadFile task = running.remove(file.getKey());
            if (task != null) {
                task.setIsDelete(1);
            }
            taskListeners.remove(file.getKey());
        }
        new File(file.getFilePath()).delete();
        if (deleteTask) {
            store.deleteByKey(file.getKey());
        } else {
            file.setHaveRead(0);
            file.setState(DownloadFile.STATE_WAITING);
            store.update(file);
        }
    }

    void shutdown() {
        executor.shutdownNow();
    }

    private void addTaskListener(String key, DownloadListener listener) {
        if (listener == null) {
            return;
        }
        List<DownloadListener> list = taskListeners.get(key);
        if (list == null) {
            list = new ArrayList<DownloadListener>();
            taskListeners.put(key, list);
        }
        // There is no duplicate check: a listener passed on two starts is called twice for each
        // event.
        list.add(listener);
    }

    private void report(final DownloadFile file, final int status, final boolean error) {
        // The listener lists are copied now, so listeners added after this event are not called
        // for it.
        final List<DownloadListener> targets = new ArrayList<DownloadListener>(listeners);
        synchronized (running) {
            List<DownloadListener> list = taskListeners.get(file.getKey());
            if (list != null) {
                targets.addAll(list);
            }
            // An error or state 5 ends the run, so the next startDownload for the key begins a new
            // one.
            if (error || status == DownloadFile.STATE_FINISHED) {
                running.remove(file.getKey());
                taskListeners.remove(file.getKey());
            }
        }
        // Callbacks run on the main thread in order: global listeners first, then the task's own.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : targets) {
                    if (error) {
                        listener.onError(file, status);
                    } else {
                        listener.onProgressChanged(file, status);
                    }
                }
            }
        });
    }
}
