/*
 * Sets up the application by registering the native framework controller and the app controller
 * with the base class. It also handles uncaught exceptions by reporting the crash stack trace to
 * statistics and exiting the process.
 */
package com.zaltatro.game.showguys;

import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.home.animation.HomeHolder;
import com.zaltatro.game.showguys.home.animation.HomeHolderRegistry;
import com.zaltatro.game.showguys.statistics.StatPackage;
import com.zaltatro.game.showguys.statistics.StatisticsReporter;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.base.BaseApplication;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.video.NdkFrameworkController;

import java.util.ArrayList;

public class ShowGuysApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void initControllers() {
        registerController(NdkFrameworkController.get());
        registerController(AppController.getInstance());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Sends the crash log, built from the stack trace string, before printing the trace and
     * calling System.exit(0).
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StatisticsReporter.sendAppCrash(StatPackage.create().setCrashLog(DensityUtil.getStackTraceString(ex)));
        ex.printStackTrace();
        System.exit(0);
        releaseHolders();
        ToastUtils.show("应用异常，已退出");
    }

    /**
     * Calls release on each registered home holder, then clears the list. An exception stops the
     * loop, leaves the list uncleared, and is only printed.
     */
    private void releaseHolders() {
        ArrayList<HomeHolder> homeHolders = HomeHolderRegistry.getInstance().getHolders();
        if (homeHolders != null && homeHolders.size() > 0) {
            try {
                for (HomeHolder holder : homeHolders) {
                    holder.release();
                }
                homeHolders.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
