/*
 * Robolectric tests for a user's follows list, likes list and works grid, each opened in a
 * ContainerActivity by the shared open helper after StubSession signs in a user and seeds data.
 * openRow connects the lists to profiles: it waits for a named row, clicks it and returns the
 * launched intent so the tests can read the guest id and source from its "fragment_arguments"
 * bundle. The works test finds rows by walking the view tree and drives the owner menu through
 * choose. It collects the rows again after every step, because a delete changes how many there
 * are.
 */
package com.zaltatro.game.showguys.personalHome;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.personalHome.fragment.ConcernFragment;
import com.zaltatro.game.showguys.personalHome.fragment.LikedHostFragment;
import com.zaltatro.game.showguys.personalHome.fragment.MoreWorksFragment;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.session.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The follows and likes lists, and the works grid with its owner menu. */
@RunWith(RobolectricTestRunner.class)
public class FollowsAndWorksTest {

    /** Waits for the list row showing name, taps it and returns the profile page it opens. */
    private static Intent openRow(ContainerActivity host, final String name) throws InterruptedException {
        // The content root is searched so that findText sees the whole page, not one list.
        final View page = host.findViewById(android.R.id.content);
        // The list fills in after the page opens, so the row text is polled for instead of being
        // read at once.
        waitFor(name + " in the list", () -> findText(page, name) != null);
        ((View) findText(page, name).getParent().getParent().getParent()).performClick();
        // The click above lands on the third ancestor of the name text, the row container, so this
        // depends on how deep a row's layout nests the name.
        Intent profile = nextStarted();
        assertEquals(PersonalHomeFragment2.class.getName(), fragmentOf(profile));
        return profile;
    }

    @Test
    public void myFollowsAndLikesOpenTheirProfiles() throws Exception {
        // User 10001 follows 10002, so 10002's row appears in the follows list.
        StubSession.signIn(10001);
        Intent profile = openRow(open(ConcernFragment.class, null), "阿杰");
        assertEquals(10002, profile.getBundleExtra("fragment_arguments").getLong("guestId"));
        // A profile opened from the follows list carries source 2.
        assertEquals(2, profile.getBundleExtra("fragment_arguments").getInt("sourse"));

        // User 10001 has liked nobody, so the likes page shows its empty-state text.
        final View noLikes = open(LikedHostFragment.class, null).findViewById(android.R.id.content);
        waitFor("the empty likes list", () -> findText(noLikes, "未有喜欢的人") != null);

        StubSession.signIn(10002);
        // Signed in as 10002, the likes list holds 10001. Opened from there, the profile carries
        // source 0 instead of 2.
        profile = openRow(open(LikedHostFragment.class, null), "小鱼");
        assertEquals(10001, profile.getBundleExtra("fragment_arguments").getLong("guestId"));
        assertEquals(0, profile.getBundleExtra("fragment_arguments").getInt("sourse"));
    }

    /** The rows of the works grid, in order. */
    private static List<View> works(View root, List<View> into) {
        // A depth-first walk that keeps child order, so index 0 is the first work on screen. It
        // stops at a matched row and does not search inside it.
        if (root.getId() == R.id.sg_rl_moreworks) {
            into.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                works(((ViewGroup) root).getChildAt(i), into);
            }
        }
        return into;
    }

    private static void choose(View work, int option) {
        // A long click opens the owner menu dialog. The option is picked by its child index under
        // sg_ll_container: 0 sets the match video and 1 deletes.
        work.performLongClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sg_ll_container)).getChildAt(option).performClick();
    }

    @Test
    public void ownerSetsTheMatchVideoAndDeletesWorksButTheLast() throws Exception {
        StubSession.signIn(10001);
        // A second video gives the owner two works, so one can be deleted while another is kept.
        StubSession.addVideo(10001, "第二首");
        ContainerActivity host = open(MoreWorksFragment.class, MoreWorksFragment.newArguments(10001, null));
        final View page = host.findViewById(android.R.id.content);
        waitFor("my works", () -> "作品(2)".equals(text(page, R.id.sg_tvtitle)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.sg_rl_guest_text).getVisibility());
        assertTrue(UserSession.getPreferences().isWorksGuideShown());
        // The first work starts the grid's first row (the list's refresh header takes a row of its own).
        View first = works(page, new ArrayList<View>()).get(0);
        // If the first work's x position is less than its own width, it sits in the first column.
        // This fails if the refresh header pushes it to the side.
        int[] at = new int[2];
        first.getLocationInWindow(at);
        assertTrue(at[0] < first.getWidth());

        // Setting the match video updates the session user's video hash.
        choose(works(page, new ArrayList<View>()).get(0), 0);
        waitFor("the match video", () -> "clip".equals(UserSession.getPreferences().getUser().getVideoHash()));

        choose(works(page, new ArrayList<View>()).get(1), 1);
        // The server-side video count drops from 2 to 1 once the delete goes through.
        waitFor("the delete", () -> "1".equals(StubSession.field(10001, "userVideoTotal")));
        waitFor("the row to go", () -> works(page, new ArrayList<View>()).size() == 1);

        // With only one work left, delete is refused. The toast is checked right after the tap,
        // without polling.
        choose(works(page, new ArrayList<View>()).get(0), 1);
        assertEquals("至少需保留1个视频作品", lastToast());
    }
}
