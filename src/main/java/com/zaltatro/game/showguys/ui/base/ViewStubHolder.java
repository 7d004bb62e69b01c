/*
 * Wraps a ViewStub that is inflated at most once, on the first inflateStub call, after which
 * onViewBound lets the subclass set up the new root. Until then getViewContext, getString and
 * findView return null.
 */
package com.zaltatro.game.showguys.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

/**
 * 与ViewStub绑定并可交互的基类
 */
public abstract class ViewStubHolder extends BackgroundWorker {

	private ViewStub stub;
	protected View rootView;

	public ViewStubHolder(ViewStub stub) {
		super(stub.getClass().getName());
		this.stub = stub;
	}

	private void bindRoot(View root) {
		rootView = root;
		onViewBound();
	}

	public Context getViewContext() {
		return rootView != null ? rootView.getContext() : null;
	}

	protected void inflateStub() {
		if (rootView == null) {
			bindRoot(stub.inflate());
		}
	}

	protected String getString(int id) {
		return rootView != null ? rootView.getResources().getString(id) : null;
	}

	protected View findView(int id) {
		return rootView != null ? rootView.findViewById(id) : null;
	}

	protected abstract void onViewBound();

}
