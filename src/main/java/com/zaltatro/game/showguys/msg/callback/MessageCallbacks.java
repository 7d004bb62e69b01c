package com.zaltatro.game.showguys.msg.callback;

import java.util.ArrayList;

/**
 * Paged notice lists (likes, fans): the view asks its presenter for a page, the presenter asks the
 * loader, and the page comes back with the paging cursors the next request sends.
 */
public interface MessageCallbacks {

    interface CountCallback {
        void onEvent(int requestStep, long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo);
    }

    interface ListCallback<E> {
        /**
         * minTimeRequest is the minTime the request sent (-1 for a first page); the other four are
         * the cursors the server returned.
         */
        void onSuccess(long minTimeRequest, long minTimeReturn, long minTimeTwo, long toKgId, long toKgIdTwo,
                       ArrayList<E> list);

        void onFinished();

        void setPresenter(Object presenter);
    }

    interface PageLoader<E> {
        void load(int requestStep, long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo,
                  PageCallback<E> callback);
    }

    interface PageCallback<E> {
        void onSuccess(long minTime, long rspMinTime, long minTimeTwo, long toKugouId, long toKugouIdTwo,
                       ArrayList<E> list);

        void onFailure(int code);
    }
}
