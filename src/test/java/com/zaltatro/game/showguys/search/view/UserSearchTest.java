package com.zaltatro.game.showguys.search.view;

import android.content.Intent;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.holder.KeyHolder;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;

/** User search: recommended users first, then the results for a key, a row opens the profile, and no match shows the empty tip. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
        signIn(10001);
    }

    @Test
    public void searchShowsResultsAndOpensProfile() throws Exception {
        ContainerActivity host = open(UserSearchFragment.class, null);
        final View list = host.findViewById(R.id.recyclerView);
        // Recommended: the other seed users with a profile.
        waitFor("recommended users", () -> findText(list, "Momo") != null && findText(list, "阿杰") != null);

        EventBus.getDefault().post(new KeyHolder("阿杰"));
        waitFor("search results", () -> findText(list, "Momo") == null && findText(list, "阿杰") != null);

        View row = findText(list, "阿杰");
        while (row.getId() != R.id.sg_rl_useritem) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent profile = nextStarted();
        assertEquals(PersonalHomeFragment.class.getName(), fragmentOf(profile));
        assertEquals(10002L, profile.getBundleExtra("fragment_arguments").getLong("chatUserName"));

        // A key that matches nobody shows the empty tip.
        EventBus.getDefault().post(new KeyHolder("没有这个人"));
        final View page = host.findViewById(android.R.id.content);
        waitFor("the empty tip", () -> findText(page, "暂无相关用户") != null && findText(page, "暂无相关用户").isShown());
    }
}
