package com.zaltatro.game.showguys.statistics;

import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reports the app start and crashes to the server.
 */
public class StatisticsReporter {
    /**
     * The longest a crash report may hold the dying thread before the process exits.
     */
    private static final long CRASH_REPORT_WAIT_MILLIS = 3000;

    public static void sendAppStart() {
        ShowGuysApi.reportAppStart(new ResponseCallback<PlaceholderEntity>() {
            @Override
            public void onSuccess(PlaceholderEntity response) {
                Logger.debug("StatisticsReporter", "app start reported");
            }

            @Override
            public void onError(int networkCode) {
                Logger.debug("StatisticsReporter", "app start not reported: " + networkCode);
            }
        });
    }

    /**
     * Called from the uncaught-exception handler just before the process exits, so it waits for
     * the reply (at most CRASH_REPORT_WAIT_MILLIS).
     */
    public static void sendAppCrash(StatPackage statPackage) {
        final CountDownLatch replied = new CountDownLatch(1);
        ShowGuysApi.reportCrashLog(statPackage.getCrashLog(), new ResponseCallback<PlaceholderEntity>() {
            @Override
            public void onSuccess(PlaceholderEntity response) {
                replied.countDown();
            }

            @Override
            public void onError(int networkCode) {
                replied.countDown();
            }
        });
        try {
            replied.await(CRASH_REPORT_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
