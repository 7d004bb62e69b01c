package com.zaltatro.game.showguys.msg.callback;

import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

/**
 * Interfaces of the paged message lists (likes, fans): the list view, the presenter it asks for a
 * page, the loader and the loader's page callback. Paging runs on the time and id cursors the
 * server returns; -1 asks for the first page.
 */
public class MessageCallbacks {

    public interface CountCallback {
        void onEvent(int requestStep, long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo);
    }

    public interface ListCallback<E> extends ResultCallback<CountCallback> {
        void onSuccess(long minTimeRequest, long minTimeReturn, long minTimeTwo, long toKgId, long toKgIdTwo, ArrayList<E> list);

        void onFinished();
    }

    public interface PageLoader<E> {
        void load(int requestStep, long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo, PageCallback<E> callback);
    }

    public interface PageCallback<E> {
        void onSuccess(long minTime, long rspMinTime, long minTimeTwo, long toKugouId, long toKugouIdTwo, ArrayList<E> entities);

        void onFailure(int code);
    }
}
