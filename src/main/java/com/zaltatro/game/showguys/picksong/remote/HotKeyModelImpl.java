/*
 * Supplies the hot-search screen with two lists from different sources. Hot keywords arrive
 * asynchronously from ShowGuysApi.getHotKeywords, while search history is read synchronously from
 * SearchHistoryDao on the calling thread.
 */
package com.zaltatro.game.showguys.picksong.remote;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.HotKeyWordsResponse;
import com.zaltatro.game.showguys.data.db.dao.SearchHistoryDao;
import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.game.showguys.picksong.contract.HotKeyContract;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.ArrayList;
import java.util.List;

public class HotKeyModelImpl implements HotKeyContract.HotKeyModel {

    @Override
    public void loadHotKeys(final HotKeyContract.HotKeyCallback hotKeyCallback) {
        ShowGuysApi.getHotKeywords(new ResponseCallback2<HotKeyWordsResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                // Only the message reaches the callback; the error code is dropped.
                hotKeyCallback.onError(msg);
            }

            @Override
            protected void onSuccess(HotKeyWordsResponse data) {
                hotKeyCallback.onHotKeysLoaded(data.getHotKeyWords());
            }
        });
    }

    @Override
    public void loadHistory(HotKeyContract.HistoryCallback callback) {

        // A new DAO is created for each call, and close2 runs right after the query, before the
        // callback is invoked.
        SearchHistoryDao historyOperator = new SearchHistoryDao();

        List<RankItem> rankItems = historyOperator.query2(null, null, null);
        historyOperator.close2();

        // On a null or empty result the callback is never invoked, so the caller gets no signal
        // for an empty history.
        if(rankItems != null && rankItems.size() > 0){
            callback.onHistoryLoaded((ArrayList<RankItem>) rankItems);
        }
    }
}
