/*
 * Joins the settings view to its model. Only the draft count takes a path through the model,
 * coming back via SizeCallback to showDraftCount. Cache loading and cleaning go straight back to
 * the view that asked for them.
 */
package com.zaltatro.game.showguys.setting.presenter;

import com.zaltatro.game.showguys.setting.contract.SettingContract;

public class SettingPresenterImpl implements SettingContract.SettingPresenter {
    /**
     * Both collaborators come from the constructor, and nothing here checks them for null.
     */
    SettingContract.SettingModel model;
    SettingContract.SettingView view;

    public SettingPresenterImpl(SettingContract.SettingView view, SettingContract.SettingModel model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Delegates straight back to the view, which performs the clean itself.
     */
    @Override
    public void onCleanCache() {
        view.cleanCache();
    }

    @Override
    public void onLoadCacheFiles() {
        view.loadCacheFiles();
    }

    @Override
    public void onLoadCacheSize() {
        // The view is updated from whichever thread the model's callback arrives on.
        model.loadDraftCount(new SettingContract.SizeCallback() {
            @Override
            public void onSizeResult(int size) {
                //展示草稿视频数
                view.showDraftCount(size);
            }
        });
    }
}
