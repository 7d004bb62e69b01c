/*
 * Titled container screen that places a LikedUserListFragment into the sg_flcontent container and
 * forwards its own "userId" argument to it.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;

public class LikedHostFragment extends BaseTitleFragment {
    long userId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // userId stays 0 when no arguments were supplied, and 0 is then forwarded as is.
            userId = getArguments().getLong("userId");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("喜欢的人");
        LikedUserListFragment fansListFragment = new LikedUserListFragment();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        fansListFragment.setArguments(args);
        // The list is attached through the activity's fragment manager rather than the child
        // manager, replacing whatever sits in sg_flcontent.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.sg_flcontent, fansListFragment).commit();
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }
}
