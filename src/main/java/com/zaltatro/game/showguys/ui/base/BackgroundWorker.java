/*
 * Pairs a background HandlerThread, named by the caller, with a handler on the main looper, so
 * work can go to the background and results back to the UI thread. init creates both handlers,
 * either from the constructor or lazily from the getters. Each handler holds the worker only
 * through a weak reference. Messages sent to either handler reach the overridable
 * handleWorkerMessage or handleMainMessage hooks, which do nothing here. Runnables posted through
 * postToWorker and postToMain run directly rather than through the hooks.
 */
package com.zaltatro.game.showguys.ui.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BackgroundWorker {
    private String workName = "works";

    public BackgroundWorker(String workName, boolean isStartWork) {
	this.workName = workName;

	if (isStartWork) {
	    init();
	}
    }

    public BackgroundWorker(String workName) {
	this(workName, true);
    }

    public void init() {
	// The null checks let the getters call init again without creating a second handler or
	// starting another thread.
	if (mainHandler == null) {
	    mainHandler = new MainHandler(this);
	}

	if (workerHandler == null) {
	    HandlerThread worker = new HandlerThread(workName);
	    worker.start();
	    // getLooper waits until the new thread has prepared its looper, so the handler is bound to
	    // a running loop.
	    workerHandler = new WorkerHandler(this, worker.getLooper());
	}
    }

    private MainHandler mainHandler;

    private WorkerHandler workerHandler;

    public Handler getWorkerHandler() {
	if (workerHandler == null) {
	    init();
	}
	return workerHandler;
    }

    public Handler getMainHandler() {
	if (mainHandler == null) {
	    init();
	}
	return mainHandler;
    }

    private static class WorkerHandler extends Handler {
	WeakReference<BackgroundWorker> ownerRef;

	public WorkerHandler(BackgroundWorker worker, Looper looper) {
	    super(looper);
	    ownerRef = new WeakReference<BackgroundWorker>(worker);
	}

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    // Once the worker has been collected, messages still in the queue are dropped.
	    BackgroundWorker owner = ownerRef.get();
	    if (owner != null) {
		owner.handleWorkerMessage(msg);
	    }
	}
    }

    private static class MainHandler extends Handler {
	WeakReference<BackgroundWorker> ownerRef;

	public MainHandler(BackgroundWorker worker) {
	    super(Looper.getMainLooper());
	    ownerRef = new WeakReference<BackgroundWorker>(worker);
	}

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    BackgroundWorker owner = ownerRef.get();
	    if (owner != null) {
		owner.handleMainMessage(msg);
	    }
	}
    }

    /**
     * 处理工作线程的消息队列(消息方式）
     */
    protected void handleWorkerMessage(Message msg) {
    }

    /**
     * 主线程操作
     */
    protected void handleMainMessage(Message msg) {
    }

    /**
     * 提交至工作线程
     */
    public void postToWorker(Runnable action) {
	postToWorker(action, 0);
    }

    public void postToWorker(Runnable action, long delayMillis) {
	getWorkerHandler().postDelayed(action, delayMillis);
    }

    /**
     * 提交到主线程
     */
    public void postToMain(Runnable action) {
	postToMain(action, 0);
    }

    public void postToMain(Runnable action, long delayMillis) {
	getMainHandler().postDelayed(action, delayMillis);
    }

    /** 结束工作线程的消息循环 */
    public void quit() {
	if (workerHandler != null) {
	    // workerHandler stays set after quitting, so init never starts a new thread and later
	    // posts to the worker are not run.
	    workerHandler.getLooper().quit();
	}
    }

}
