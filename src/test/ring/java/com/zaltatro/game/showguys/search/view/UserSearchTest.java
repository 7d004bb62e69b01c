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
import static org.junit.Assert.assertNull;

/** User search: recommended users first, then the results for a key, and a row opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
        answer("user/searchDefault", "[{\"KugouId\":5001,\"NickName\":\"推荐用户\",\"Intro\":\"你好\",\"from\":\"同城\"}]");
        answer("user/search", "{\"Total\":1,\"Page\":1,\"Step\":10,\"List\":[{\"KugouId\":5002,\"NickName\":\"小明\",\"Intro\":\"唱歌\"}]}");
    }

    @Test
    public void searchShowsResultsAndOpensProfile() throws Exception {
        ContainerActivity host = open(UserSearchFragment.class, null);
        final View list = host.findViewById(R.id.recyclerView);
        waitFor("recommended users", () -> findText(list, "推荐用户") != null);

        EventBus.getDefault().post(new KeyHolder("小明"));
        waitFor("search results", () -> findText(list, "小明") != null);
        assertEquals("小明", posted("user/search").getString("KeyWord"));
        assertNull(findText(list, "推荐用户"));

        View row = findText(list, "小明");
        while (row.getId() != R.id.sg_rl_useritem) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent profile = nextStarted();
        assertEquals(PersonalHomeFragment.class.getName(), fragmentOf(profile));
        assertEquals(5002L, profile.getBundleExtra("fragment_arguments").getLong("chatUserName"));
    }
}
