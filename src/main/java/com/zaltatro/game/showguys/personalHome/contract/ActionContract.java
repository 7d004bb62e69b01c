package com.zaltatro.game.showguys.personalHome.contract;

import com.zaltatro.game.showguys.ui.base.ResultCallback;

public class ActionContract {

    public interface ActionView extends ResultCallback<ActionCallback> {
        void onStart();
        void onFinish();
    }

    /**
     * onError and onSuccess are each overloaded by arity; implementers must supply both forms of
     * each.
     */
    public interface ActionCallback {
        void onStatus(int status);
        void onSave(String url);
        void onComplete(String url);
        void onError(String message);
        void onError(String funId, String message);
        void onCancel(String url);
        void onDelete(String id);

        void onSuccess(String id);
        void onSuccess(String id, String url);
    }
}
