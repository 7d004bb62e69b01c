/*
 * Acts as a titled container for the list of people a user follows. It reads the "userId" long
 * from its arguments and, once its view exists, passes that value to a new ConcernListFragment
 * placed in R.id.sg_flcontent.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;

public class ConcernFragment extends BaseTitleFragment{
    long userId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // Bundle.getLong returns 0 when the key is absent, so a missing id is passed to the
            // list as 0.
            userId=getArguments().getLong("userId");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("关注的人");
        ConcernListFragment concernListFragment=new ConcernListFragment();
        Bundle bundle=new Bundle();
        bundle.putLong("userId",userId);
        concernListFragment.setArguments(bundle);
        // The activity's fragment manager is used here, not the child manager, so the list is
        // managed at activity level.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.sg_flcontent, concernListFragment).commit();
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }
}
