/*
 * Defines how the hot-search screen is wired. The presenter's loadAll pulls hot keywords from the
 * model through HotKeyCallback and the search history through HistoryCallback, then passes each
 * list to the HotKeyView.
 */
package com.zaltatro.game.showguys.picksong.contract;

import com.zaltatro.game.showguys.data.row.RankItem;
import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

/**
 * Description:热搜榜contract
 */

public class HotKeyContract {

    public interface HotKeyView extends ResultCallback<HotKeyPresenter>{
        void showHistory(ArrayList<RankItem> histories);
        void showHotKeys(ArrayList<HotKeyWordEntity> hotKeyWordEntities);
    }

    public interface HotKeyPresenter{
        void loadAll();
        void clearHistory();
    }

    public interface HotKeyModel{
        void loadHotKeys(HotKeyCallback hotKeyCallback);
        void loadHistory(HistoryCallback callback);
    }

    public interface HotKeyCallback{
        void onHotKeysLoaded(ArrayList<HotKeyWordEntity> hotKeyWordEntities);
        void onError(String message);
    }

    /**
     * Has no error method, and HotKeyModelImpl calls it only when the history is non-empty, so a
     * view may receive nothing at all.
     */
    public interface HistoryCallback{
        void onHistoryLoaded(ArrayList<RankItem> histories);
    }
}
