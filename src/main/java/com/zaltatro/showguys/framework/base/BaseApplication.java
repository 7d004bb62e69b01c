/*
 * Application base that collects controllers, installs each with the application context, then
 * forwards creation and low-memory callbacks to them in registration order.
 */
package com.zaltatro.showguys.framework.base;

import android.app.Application;

import java.util.ArrayList;

public abstract class BaseApplication extends Application implements Thread.UncaughtExceptionHandler {
	protected ArrayList<AppController> controllers = new ArrayList<AppController>();


	@Override
	public void onCreate() {
		super.onCreate();
		
		// Subclasses register their controllers here, so every controller is installed before any
		// controller's onCreate runs.
		initControllers();

		for (AppController c : controllers) {
			c.onCreate();
		}

		// Set only after controllers are created. The subclass must supply uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	protected abstract void initControllers();


	protected final void registerController(AppController controller) {
		// A null controller is skipped without error.
		if (controller != null) {
			controller.install(getApplicationContext());
			controllers.add(controller);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		for (AppController c : controllers) {
			c.onLowMemory();
		}
	}

}
