/*
 * Fragment base that gives each instance its own background HandlerThread, started in onCreate and
 * stopped in onDestroy. Subclasses send empty messages or post Runnables onto that thread.
 * Messages are handled in handleWorkerMessage, which runs on the background thread and does
 * nothing by default. The handler reaches the fragment only through a weak reference. Every send
 * helper does nothing while the handler is null, that is, before onCreate.
 */
package com.zaltatro.game.showguys.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 带工作线程消息处理的Fragment
 */
public class FragmentWorker extends BaseFragment {

    private FragmentHandler workerHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	HandlerThread workThread = new HandlerThread("fragment_worker");
	workThread.start();
	workerHandler = new FragmentHandler(this, workThread.getLooper());
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	if (workerHandler != null) {
	    // Clears pending tasks and messages before stopping the loop. workerHandler stays set, so
	    // later sends go to a stopped looper and never run.
	    workerHandler.removeCallbacksAndMessages(null);
	    workerHandler.getLooper().quit();
	}
    }

    private static class FragmentHandler extends Handler {
	WeakReference<FragmentWorker> ownerRef;

	public FragmentHandler(FragmentWorker worker, Looper looper) {
	    super(looper);
	    ownerRef = new WeakReference<FragmentWorker>(worker);
	}

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    FragmentWorker owner = ownerRef.get();
	    if (owner != null) {
		owner.handleWorkerMessage(msg);
	    }
	}
    }

    protected void handleWorkerMessage(Message msg) {

    }

    protected void sendWhat(int what) {
	if (workerHandler != null) {
	    workerHandler.sendEmptyMessage(what);
	}
    }

    protected void sendWhatDelayed(int what, long delayMillis) {
	if (workerHandler != null) {
	    workerHandler.sendEmptyMessageDelayed(what, delayMillis);
	}
    }

    protected void postTask(Runnable task) {
	if (workerHandler != null) {
	    workerHandler.post(task);
	}
    }

    protected Message createMessage(int what) {
	// Returns null before onCreate, so callers must check the result before filling in the
	// message.
	return workerHandler != null ? workerHandler.obtainMessage(what) : null;
    }

}
