package com.zaltatro.game.showguys.personalHome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.model.UserRepository;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.presenter.UserDetailPresenter;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.setting.view.SettingFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;

import java.util.ArrayList;

/**
 * Profile screen for the user stored in UserSession. It adds the settings entry, links to the
 * followed and liked lists, and applies match filters returned from another screen.
 */
public class GuestPersonalHomeFragment extends PersonalHomeFragment3 {

    long userId;
    int filterSex, filterMinAge, filterMaxAge;
    boolean needRefresh = false;



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created after super.onViewCreated, so every view it may call back into
        // is already bound.
        presenter = new UserDetailPresenter(this, new UserRepository());

        User user = UserSession.getPreferences().getUser();
        // A user id of 0 counts as no stored user. Nothing is loaded and userId stays 0.
        if (user != null && !(user.getUserId() == 0)) {
            userId = user.getUserId();
            presenter.loadUser(userId);
            presenter.loadVideoList(1, 3, (int) userId, 0);
        }
        tvActiveTime.setVisibility(View.GONE);

        getSettingButton().setVisibility(View.VISIBLE);
        getSettingButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(getActivity(), SettingFragment.class);
            }
        });
        concernLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleConcern = new Bundle();
                bundleConcern.putLong("userId", userId);
                ActivityNavigator.startActivity(getActivity(), ConcernFragment.class, bundleConcern);
            }
        });
        bottomLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundleConcern = new Bundle();
                bundleConcern.putLong("userId", userId);
                ActivityNavigator.startActivity(getActivity(), LikedHostFragment.class, bundleConcern);
            }
        });

    }


    @Override
    public void showUser(User user) {
        super.showUser(user);
        // The stored user is overwritten only when the loaded user has a non-empty easymob name.
        if (user != null && !TextUtils.isEmpty(user.getEasymobName())) {
            UserSession.getPreferences().updateUser(user);
        }
        // needRefresh is never reset here, so the filters are applied again on every later
        // showUser until another activity result changes it. An age of 0 keeps the stored value;
        // the gender filter is always written.
        if (needRefresh) {
            UserSession.getPreferences().getUser().setMatchGender(filterSex);
            if (filterMinAge != 0) {
                UserSession.getPreferences().getUser().setMatchAgeLeast(filterMinAge);
            }
            if (filterMaxAge != 0) {
                UserSession.getPreferences().getUser().setMatchAgeMost(filterMaxAge);
            }
        }
    }

    /**
     * Unlike the base class, an empty list keeps the video section visible and hides only the
     * thumbnail row.
     */
    @Override
    public void showVideos(ArrayList<VideoEntity> list) {
        if (list.size() > 0) {
            videoAdapter.clearData();
            videoLineView.setVisibility(View.VISIBLE);
            videoInfoLayout.setVisibility(View.VISIBLE);
            matchVideosRecycler.setVisibility(View.VISIBLE);
            videoAdapter.addData(list);
            videoAdapter.refresh();
        } else {
            videoLineView.setVisibility(View.VISIBLE);
            videoInfoLayout.setVisibility(View.VISIBLE);

            matchVideosRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so returning from other screens shows current data. On first
        // display this repeats the requests made in onViewCreated.
        super.onResume();
        presenter.loadUser(userId);
        presenter.loadVideoList(1, 3, (int) userId, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Only a RESULT_OK reply to request code RESULT_FIRST_USER is read. Missing extras fall
        // back to false and 0.
        if (requestCode == Activity.RESULT_FIRST_USER && resultCode == Activity.RESULT_OK) {
            needRefresh = data.getBooleanExtra("NEEDREFRESH", false);
            if (needRefresh) {
                filterSex = data.getIntExtra("FILTERSEX", 0);
                filterMinAge = data.getIntExtra("FILTERMINAGE", 0);
                filterMaxAge = data.getIntExtra("FILTERMAXAGE", 0);
            }
        }
    }

    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        // This action string must match the one checked in handleBroadcast exactly, or the reload
        // below never runs.
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_USER_STATUS_CHANGED");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        super.handleBroadcast(context, intent, action);
        if (TextUtils.equals(action, "com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_USER_STATUS_CHANGED")) {
            presenter.loadUser(userId);
        }
    }
}
