/*
 * Settings screen fragment that acts as the view for SettingPresenterImpl. Two switches write
 * wifi-only preferences, and rows open screens, dialogs or a logout. For the cache size,
 * loadCacheFiles gathers directories and sends cacheSizeWhat with sendWhat; handleWorkerMessage
 * sums their sizes and setCacheSize sends the same code with sendEmptyMessage, which
 * onHandleMessage formats into text. The draft count arrives from the model through showDraftCount
 * and is shown via cacheFilesWhat. Clearing the cache first needs confirmation in a shared
 * ConfirmDialog, and onResult sends only a confirmed clean request on to the presenter.
 */
package com.zaltatro.game.showguys.setting.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.draft.view.DraftFragment;
import com.zaltatro.game.showguys.common.ui.AboutUsFragment;
import com.zaltatro.game.showguys.common.ui.ConfirmDialog;
import com.zaltatro.game.showguys.common.ui.FeedbackFragment;
import com.zaltatro.game.showguys.home.widgets.ShareDialog;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.setting.contract.SettingContract;
import com.zaltatro.game.showguys.setting.model.SettingModelImpl;
import com.zaltatro.game.showguys.setting.presenter.SettingPresenterImpl;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.game.showguys.utils.cachedPlayer.CacheDirectory;
import com.zaltatro.showguys.framework.util.CacheCleaner;
import com.zaltatro.showguys.framework.widget.PressViews.PressRelativeLayout;
import com.zaltatro.showguys.framework.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置主界面
 */
public class SettingFragment extends BaseTitleFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ConfirmDialog.DialogCallback, SettingContract.SettingView {
    /**
     * bluetoothSwitch is bound to sg_sb_wifi_upload and drives the upload-over-wifi-only
     * preference; playSwitch drives the play preference.
     */
    SwitchButton bluetoothSwitch, playSwitch;
    RelativeLayout cleanCacheLayout, wechatLayout, recommendLayout, feedbackLayout, checkUpdateLayout, draftLayout;
    PressRelativeLayout logoutLayout;
    TextView cacheSizeView, checkUpdateView, ageRangeView, genderView, draftSizeView;
    SettingContract.SettingPresenter presenter;
    /**
     * Written by setCacheSize and read when onHandleMessage formats the size text.
     */
    long cacheSize;
    /**
     * Stays 0 until the model answers, so tapping the draft row early shows the no-drafts prompt.
     */
    int draftCount;
    ArrayList<File> cacheFiles;
    ConfirmDialog confirmDialog;
    int minAge = 18;
    int maxAge = 50;
    /**
     * The request codes label which prompt ConfirmDialog is answering. They are separate from the
     * message what codes, even where the values coincide.
     */
    private final int cleanCacheRequestCode = 1;
    private final int draftRequestCode = 2;
    private final int cacheSizeWhat = 1;
    private final int draftCountWhat = 2;
    private final int cacheFilesWhat = 3;
    /**
     * onResult takes a resultCode equal to this as the confirmation to clear the cache.
     */
    private final int emptyResultCode = 1;

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_setting;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("设置");
        bluetoothSwitch = (SwitchButton) findViewById(R.id.sg_sb_wifi_upload);
        bluetoothSwitch.setOnCheckedChangeListener(this);
        // Each switch's stored preference is applied after its listener is attached.
        bluetoothSwitch.setCheckedImmediately(UserSession.getPreferences().isUploadVideoWifiOnly());
        playSwitch = (SwitchButton) findViewById(R.id.sg_sb_wifi_play);
        playSwitch.setOnCheckedChangeListener(this);
        playSwitch.setCheckedImmediately(UserSession.getPreferences().isPlayVideoWifiOnly());
        cleanCacheLayout = (RelativeLayout) findViewById(R.id.sg_rl_clean_cache);
        cleanCacheLayout.setOnClickListener(this);
        wechatLayout = (RelativeLayout) findViewById(R.id.sg_rl_wechat);
        wechatLayout.setOnClickListener(this);
        recommendLayout = (RelativeLayout) findViewById(R.id.sg_rl_recommend);
        recommendLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) findViewById(R.id.sg_rl_feedback);
        feedbackLayout.setOnClickListener(this);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.sg_rl_check_update);
        checkUpdateLayout.setOnClickListener(this);
        logoutLayout = (PressRelativeLayout) findViewById(R.id.sg_rl_login_out);
        logoutLayout.setOnClickListener(this);
        draftLayout = (RelativeLayout) findViewById(R.id.sg_rl_draft);
        draftLayout.setOnClickListener(this);
        checkUpdateView = (TextView) findViewById(R.id.sg_tv_check_update);
        checkUpdateView.setText(CommonUtils.getVersionName(getContext()));
        ageRangeView = (TextView) findViewById(R.id.sg_tv_agerange);
        genderView = (TextView) findViewById(R.id.sg_tv_gender);
        cacheSizeView = (TextView) findViewById(R.id.sg_tv_cache_size);
        draftSizeView = (TextView) findViewById(R.id.sg_tv_draftsize);
        // The presenter is built here rather than received, because setPresenter ignores its
        // argument. It must exist before the two load calls below and before any cache clear
        // confirmation.
        presenter = new SettingPresenterImpl(this, new SettingModelImpl());
        presenter.onLoadCacheSize();
        presenter.onLoadCacheFiles();
        User user = UserSession.getPreferences().getUser();
        setAgeRange(user.getMatchGender(), user.getMatchAgeLeast(), user.getMatchAgeMost());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sg_sb_wifi_upload:
                UserSession.getPreferences().setUploadVideoWifiOnly(isChecked);
                break;
            case R.id.sg_sb_wifi_play:
                UserSession.getPreferences().setPlayVideoWifiOnly(isChecked);
                break;
        }
    }

    public void setAgeRange(int gender, int minAge, int maxAge) {
    }

    @Override
    public void setPresenter(SettingContract.SettingPresenter presenter) {

    }

    /**
     * Reuses one dialog. Message and request code are overwritten on every call, so onResult sees
     * the code of the latest prompt.
     */
    private void showConfirmDialog(String message, int requestCode) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getContext(), message, requestCode);
            confirmDialog.setCallback(this);
        }
        confirmDialog.setMessage(message);
        confirmDialog.setRequestCode(requestCode);
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_rl_recommend:
                //弹出分享推荐好友dialog
                ShareDialog shareDialog = new ShareDialog(getContext());
                // Each tap creates a new ShareDialog and hands it to showDialogThrottled.
                CommonUtils.showDialogThrottled(getContext(), shareDialog);
                break;
            case R.id.sg_rl_feedback:
                ActivityNavigator.startActivity(getContext(), FeedbackFragment.class);
                break;
            case R.id.sg_rl_clean_cache:
                showConfirmDialog("确认清空缓存", cleanCacheRequestCode);
                break;
            case R.id.sg_rl_wechat:
                ActivityNavigator.startActivity(getContext(), AboutUsFragment.class);
                break;
            case R.id.sg_rl_draft:
                // A count of 0 also covers a model that has not answered yet or one that failed.
                if (draftCount == 0) {
                    // onResult has no case for this code, so the prompt only informs and does
                    // nothing when answered.
                    showConfirmDialog("没有视频草稿！", draftRequestCode);
                } else {
                    ActivityNavigator.startActivity(getContext(), DraftFragment.class);
                }
                break;
            case R.id.sg_rl_login_out:
                //退出登陆
                if (UserSession.getPreferences().isLoggedIn()) {
                    EMClient.getInstance().logout(true, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.show("退出登录成功");
                            UserSession.getPreferences().logout();
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }

                        @Override
                        public void onError(int i, String s) {
                            UserSession.getPreferences().logout();
                        }
                    });

                }
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case cacheSizeWhat:
                // Shows the byte total from the worker sum, formatted by CommonUtils.
                cacheSizeView.setText(CommonUtils.formatFileSize(cacheSize));
                break;
            // This code carries the draft count set by showDraftCount.
            case cacheFilesWhat:
                draftSizeView.setText("" + draftCount);
                break;

        }
    }


    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case cacheSizeWhat:
                // An empty or null list sends nothing, so the size text keeps its old value.
                // Example: directories of 3 MB and 1 MB give a 4 MB total for setCacheSize.
                if (cacheFiles != null && cacheFiles.size() > 0) {
                    long totalSize = 0;
                    for (File file : cacheFiles) {
                        totalSize += CacheCleaner.getDirSize(file);
                    }
                    setCacheSize(totalSize);
                }
                break;
        }
    }

    /**
     * Stores the size before posting, so onHandleMessage reads the new value.
     */
    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
        sendEmptyMessage(cacheSizeWhat);
    }

    @Override
    public void showDraftCount(int size) {
        draftCount = size;
        sendEmptyMessage(cacheFilesWhat);
    }

    @Override
    public void loadCacheFiles() {
        // Appending the player cache directory means the list has at least one entry, so the
        // worker sum runs.
        cacheFiles = CacheCleaner.getCacheDirs(getContext());
        cacheFiles.add(CacheDirectory.getCacheDir(getContext()));
        sendWhat(cacheSizeWhat);
    }

    @Override
    public void cleanCache() {
        // On success, loadCacheFiles rebuilds the directory list and recomputes the size,
        // refreshing the text after the clear. The storage and cache directory paths are passed as
        // the directories to clear.
        CacheCleaner.clearCacheAsync(getContext(), new CacheCleaner.CleanCallback() {
            @Override
            public void onSuccess() {
                loadCacheFiles();
                ToastUtils.show("缓存清理成功");
            }

            @Override
            public void onError(String error) {
                ToastUtils.show("清理失败：" + error);
            }
        }, CacheDirectory.getStorageDir(getContext()).getAbsolutePath(), CacheDirectory.getCacheDir(getContext()).getAbsolutePath());
    }

    @Override
    public void onResult(int requestCode, int resultCode, Object value) {
        // Only the clean-cache prompt acts on its answer; any other result closes without effect.
        switch (requestCode) {
            case cleanCacheRequestCode:
                if (resultCode == emptyResultCode) {
                    presenter.onCleanCache();
                }
                break;
        }
    }

    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        // Adds the match-config-changed action to the list of broadcast actions the base class
        // registers for this fragment.
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_MATCH_CONFIG_CHANGED");
    }


}
