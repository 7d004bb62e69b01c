/*
 * Defines the settings screen's model-view-presenter contract. The presenter fetches the draft
 * count from the model through SizeCallback and passes it to the view. It hands cache loading and
 * cleaning back to the view to carry out.
 */
package com.zaltatro.game.showguys.setting.contract;

import com.zaltatro.game.showguys.ui.base.ResultCallback;

/**
 * 设置主界面契约类
 */
public class SettingContract {
    /**
     * Receives its presenter through the ResultCallback setPresenter method.
     */
    public interface SettingView extends ResultCallback<SettingPresenter> {
        /**
         * 显示草稿视频数
         *
         * @param size
         */
        void showDraftCount(int size);

        /**
         * 加载缓存数据
         */
        void loadCacheFiles();

        /**
         * 清除缓存
         */
        void cleanCache();
    }

    public interface SettingModel {
        /**
         * Reports its answer only through the callback rather than a return value.
         */
        void loadDraftCount(SizeCallback callback);
    }

    public interface SettingPresenter {
        /**
         * 加载草稿视频数
         */
        void onLoadCacheSize();

        /**
         * 加载缓存文件
         */
        void onLoadCacheFiles();

        /**
         * 清理缓存
         */
        void onCleanCache();
    }

    /**
     * Bridges the model's answer to the presenter.
     */
    public interface SizeCallback {
        /**
         * 返回草稿视频数
         *
         * @param size
         */
        void onSizeResult(int size);
    }
}
