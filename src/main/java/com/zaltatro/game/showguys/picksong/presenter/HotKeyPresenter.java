/*
 * Connects a hot-keyword view to its model. The constructor stores both and registers itself with
 * the view. loadAll fetches hot keywords and shows them on the main thread, and clearHistory asks
 * the model for history and passes the list straight to the view.
 */
package com.zaltatro.game.showguys.picksong.presenter;

import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.picksong.contract.HotKeyContract;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class HotKeyPresenter implements HotKeyContract.HotKeyPresenter {
    HotKeyContract.HotKeyModel model;
    HotKeyContract.HotKeyView view;

    public HotKeyPresenter(HotKeyContract.HotKeyView mView, HotKeyContract.HotKeyModel mModel) {
        model = mModel;
        view = mView;
        view.setPresenter(this);
    }

    @Override
    public void loadAll() {
        model.loadHotKeys(new HotKeyContract.HotKeyCallback() {
            @Override
            public void onHotKeysLoaded(final ArrayList<HotKeyWordEntity> keys) {
                // Only the keyword result is posted to the main thread. The history result reaches
                // showHistory directly from the model's callback.
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showHotKeys(keys);
                    }
                });
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    public void clearHistory() {
        model.loadHistory(new HotKeyContract.HistoryCallback() {
            @Override
            public void onHistoryLoaded(ArrayList<RankItem> history) {
                view.showHistory(history);
            }
        });
    }
}
