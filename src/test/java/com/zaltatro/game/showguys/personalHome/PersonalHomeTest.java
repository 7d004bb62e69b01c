/*
 * Robolectric tests for the profile screens: the signed-in user's own page, another user's page,
 * the full-size avatar and the older page reached with a chat user id. Each test signs in 10001
 * and opens a fragment with its arguments. It polls until the username text loads, then checks
 * fields and clicks controls. The opens helper checks that a click launches a given fragment.
 * StubSession.field reads the server's counters for 10001 to confirm that follow and like requests
 * took effect.
 */
package com.zaltatro.game.showguys.personalHome;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.home.detail.VideoDetailFragment;
import com.zaltatro.game.showguys.personalHome.fragment.AvatarFragment;
import com.zaltatro.game.showguys.personalHome.fragment.ConcernFragment;
import com.zaltatro.game.showguys.personalHome.fragment.GuestPersonalHomeFragment;
import com.zaltatro.game.showguys.personalHome.fragment.LikedHostFragment;
import com.zaltatro.game.showguys.personalHome.fragment.MoreWorksFragment;
import com.zaltatro.game.showguys.personalHome.fragment.PersonInfoFragment;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.setting.view.SettingFragment;

import com.zaltatro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile pages: my own tab, another user's page from cards/chat/lists, and the old-style page from search. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomeTest {

    private static void opens(ContainerActivity host, int id, Class<?> screen) throws InterruptedException {
        // The tests call this several times in a row; each call expects its click to produce
        // exactly the next activity launch.
        click(host, id);
        assertEquals(screen.getName(), fragmentOf(nextStarted()));
    }

    @Test
    public void myProfileShowsMyDataCountsAndWorksAndOpensItsScreens() throws Exception {
        StubSession.signIn(10001);
        ContainerActivity host = open(GuestPersonalHomeFragment.class, null);
        final View page = host.findViewById(android.R.id.content);
        waitFor("my profile", () -> "小鱼".equals(text(page, R.id.sg_tv_username)));
        // 10001 follows one user (10002) and is liked by one user, so both counts are 1.
        assertEquals("1", text(page, R.id.sg_tv_concern_num));
        assertEquals("共有1人喜欢了你", text(page, R.id.sg_tv_belike_count));
        assertEquals("金牛座", text(page, R.id.sg_tv_constellation));
        assertEquals("广东广州", text(page, R.id.sg_tv_city));
        assertEquals("夏日晴天", text(page, R.id.sg_tv_fav_music));
        final RecyclerView works = (RecyclerView) page.findViewById(R.id.sg_rv_match_videos);
        // The works list fills in after loading. One work gives the "more" label its count of 1.
        waitFor("my works", () -> works.getAdapter().getItemCount() == 1);
        assertEquals("更多(1)", text(page, R.id.sg_tv_more_work));

        click(host, R.id.sg_iv_personal_fav_music);
        final ImageView play = (ImageView) page.findViewById(R.id.sg_iv_song_play);
        // Once playback starts, the play button swaps to the pause drawable. The Robolectric
        // shadow exposes the resource id the drawable was created from.
        waitFor("my song to play", () -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.sg_img_personal_pause);

        opens(host, R.id.sg_tv_setting, SettingFragment.class);
        opens(host, R.id.sg_rl_person_bottom_concern, ConcernFragment.class);
        opens(host, R.id.sg_rl_person_bottom_like, LikedHostFragment.class);
        opens(host, R.id.sg_iv_useravatar, AvatarFragment.class);
        opens(host, R.id.sg_tv_person_info_edit, PersonInfoFragment.class);
        opens(host, R.id.sg_ll_moreworks, MoreWorksFragment.class);
    }

    @Test
    public void avatarShowsFullSizeAndClosesOnTap() throws Exception {
        StubSession.signIn(10001);
        Bundle args = new Bundle();
        // The avatar URL is built from the base address StubServer.start returns plus the image
        // path.
        args.putString("AvatarUrl", StubServer.start() + "media/avatar.png");
        ContainerActivity host = open(AvatarFragment.class, args);
        final ImageView avatar = (ImageView) host.findViewById(R.id.sg_iv_big_avatar);
        // The image loads after the page opens, so the drawable is polled for until it is no
        // longer null.
        waitFor("the avatar", () -> avatar.getDrawable() != null);
        click(host, R.id.sg_iv_big_avatar);
        // Tapping the full-size avatar finishes its host activity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void likingSomeoneWhoLikesMeShowsTheMatch() throws Exception {
        StubSession.signIn(10001);
        // Opens 10002's page with source 3, the same source the card-flow dislike test uses.
        ContainerActivity host = open(PersonalHomeFragment2.class, PersonalHomeFragment2.newArguments(10002, 3));
        final View page = host.findViewById(android.R.id.content);
        waitFor("the other profile", () -> "阿杰".equals(text(page, R.id.sg_tv_username)));
        assertEquals("天蝎座", text(page, R.id.sg_tv_constellation));
        assertEquals(View.VISIBLE, page.findViewById(R.id.sg_ll_guest_bottom_bar).getVisibility());
        // On another user's page the guest bottom bar shows and the edit button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.sg_tv_person_info_edit).getVisibility());
        // 10001 already follows 10002, so the page offers to unfollow.
        assertEquals(View.VISIBLE, page.findViewById(R.id.sg_tv_person_info_concern_cancel).getVisibility());

        click(host, R.id.sg_tv_person_info_concern_cancel);
        // After the unfollow, the follow button replaces the unfollow button and 10001's follow
        // count drops to 0.
        waitFor("the unfollow", () -> page.findViewById(R.id.sg_tv_person_info_concern).getVisibility() == View.VISIBLE);
        assertEquals("0", StubSession.field(10001, "userMentionTotal"));

        click(host, R.id.sg_rl_guest_bottom_like);
        // 10002 already likes 10001, so liking back makes a match: the dislike button is hidden
        // and a match toast names the other user.
        waitFor("the match", () -> page.findViewById(R.id.sg_rl_guest_bottom_dislike).getVisibility() == View.GONE);
        assertEquals("阿杰 跟你配对成功了。\n快去跟TA聊聊吧!", lastToast());
        assertEquals("1", StubSession.field(10001, "userMyLikeTotal"));
    }

    @Test
    public void dislikeInTheCardFlowClosesThePage() throws Exception {
        StubSession.signIn(10001);
        // 10003 is opened from the card flow; here a dislike closes the page rather than changing
        // buttons.
        ContainerActivity host = open(PersonalHomeFragment2.class, PersonalHomeFragment2.newArguments(10003, 3));
        final View page = host.findViewById(android.R.id.content);
        waitFor("the other profile", () -> "Momo".equals(text(page, R.id.sg_tv_username)));
        click(host, R.id.sg_rl_guest_bottom_dislike);
        waitFor("the page to close", host::isFinishing);
    }

    @Test
    public void oldStylePageShowsTheUserTabsAndOpensTheChat() throws Exception {
        StubSession.signIn(10001);
        Bundle args = new Bundle();
        // The older page takes the other user's id as a long under "chatUserName".
        args.putLong("chatUserName", 10002);
        ContainerActivity host = open(PersonalHomeFragment.class, args);
        final View page = host.findViewById(android.R.id.content);
        waitFor("the other profile", () -> "阿杰".equals(text(page, R.id.sg_tv_username)));
        assertEquals("阿杰", text(page, R.id.sg_tv_title));
        // 10002 follows nobody and has one fan, 10001.
        assertEquals("0", text(page, R.id.sg_tv_concern_num));
        assertEquals("1", text(page, R.id.sg_tv_fans_num));
        // The likes tab lists the videos 10002 liked (video 1 of the seed).
        waitFor("the likes tab", () -> "喜欢1".contentEquals(
                ((android.support.design.widget.TabLayout) page.findViewById(R.id.sg_tab_layout)).getTabAt(1).getText()));

        // findViewById returns the first video item in the tab, and tapping it opens the video
        // detail screen.
        page.findViewById(R.id.sg_rl_videoitem).performClick();
        assertEquals(VideoDetailFragment.class.getName(), fragmentOf(nextStarted()));

        // On this page sg_tv_edit_info is the follow toggle. Since 10001 already follows 10002, a
        // tap unfollows and the count returns to 0.
        click(host, R.id.sg_tv_edit_info);
        waitFor("the unfollow", () -> "0".equals(StubSession.field(10001, "userMentionTotal")));

        click(host, R.id.sg_iv_message);
        // The chat fragment is matched by its class name string.
        assertEquals("com.zaltatro.game.showguys.msg.chat2.ChatFragment", fragmentOf(nextStarted()));
    }
}
