/*
 * Lifecycle hooks an application forwards to each registered controller: install, creation, low
 * memory.
 */
package com.zaltatro.showguys.framework.base;

import android.content.Context;

public interface AppController {
	public void install(Context context);
	
	public void onCreate();

	public void onLowMemory();
}
