/*
 * Exercises the home screens against the stub server, which each test points the app at and
 * resets. Screens are opened by starting ContainerActivity with a fragment class name and building
 * the recorded intent; openCards then finds the CardFragment among the main fragment's children.
 * Asynchronous results are awaited with waitFor, which runs the main looper and sleeps between
 * checks until the condition holds or 15 s pass. Users are signed in by storing a parsed user in
 * UserSession. The stub's stored user data is read back to check what reached the server.
 */
package com.zaltatro.game.showguys.home.card;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.game.showguys.MainFragment;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.home.detail.CardFragment;
import com.zaltatro.game.showguys.home.detail.MatchFilterFragment;
import com.zaltatro.game.showguys.home.detail.SongDetailFragment;
import com.zaltatro.game.showguys.home.detail.VideoDetailFragment2;
import com.zaltatro.game.showguys.home.widgets.MatchSuccessDialog;
import com.zaltatro.game.showguys.msg.chat2.ChatFragment;
import com.zaltatro.game.showguys.network.MatchUserResp;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ApiConfig;
import com.zaltatro.game.showguys.utils.cachedPlayer.MusicService;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed against the stub backend, reset to its seed for each test (users 10001-10004; 10002 likes 10001,
 * 10003 likes 10002): the card stack's like and dislike, a mutual like's match dialog, the in-feed video detail, the
 * match filter and the song page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // The stub's base URL replaces the app's API root before any request is made.
        ApiConfig.BASE_URL = StubServer.useForApp();
        StubServer.reset();
        // The application binds the music service at start; Robolectric hands it a binder only once one is set.
        try {
            // A NullPointerException here is the only case in which the binder is registered, so a
            // run where the bind already works skips that setup.
            idle();
        } catch (NullPointerException e) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                    Robolectric.setupService(MusicService.class).onBind(null));
        }
    }

    @Test
    public void aLikeAndADislikeReachTheServerAndBringTheNextCard() throws Exception {
        CardFragment cards = openCards(10004);
        final CardItemView first = cards.getCurrentCard();
        assertEquals(10001, first.getUser().getUserId());
        // Liking the first card brings up 10002 next.
        first.cardHolder.likeButton.performClick();
        final CardItemView second = nextCard(cards, first);
        assertEquals(10002, second.getUser().getUserId());
        waitFor("the next card's video", () -> second.getVideoEntity().getVideoUrl() != null);

        second.cardHolder.dislikeButton.performClick();
        assertEquals(10003, nextCard(cards, second).getUser().getUserId());
        // Both choices are kept: the backend offers neither user again.
        List<User> left = matchCandidates();
        for (int i = 0; i < 20 && left.size() != 1; i++) {
            left = matchCandidates(); // the dislike may still be on its way
        }
        assertEquals(1, left.size());
        assertEquals(10003, left.get(0).getUserId());
    }

    @Test
    public void aMutualLikeShowsTheMatchDialogWhoseChatOpensTheChat() throws Exception {
        CardFragment cards = openCards(10001);
        CardItemView top = cards.getCurrentCard();
        assertEquals(10002, top.getUser().getUserId());
        // 10002 already likes 10001 in the seed, so this like is mutual.
        top.cardHolder.likeButton.performClick();
        waitFor("the match dialog", () -> ShadowDialog.getLatestDialog() instanceof MatchSuccessDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tip text is filled in after the dialog shows, so it is waited for on its own.
        waitFor("the matched user", () -> "你和阿杰互相喜欢".equals(text(dialog.getWindow().getDecorView(), R.id.sg_tv_tips)));
        dialog.findViewById(R.id.sg_tv_chat).performClick();
        // The chat opens as a ContainerActivity whose fragment_class extra names ChatFragment.
        assertEquals(ChatFragment.class.getName(), shadowOf(app).getNextStartedActivity().getStringExtra("fragment_class"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theInFeedDetailShowsTheVideoLikesItAndSendsAComment() throws Exception {
        CardFragment cards = openCards(10002);
        final CardItemView top = cards.getCurrentCard();
        waitFor("the card's video", () -> top.getVideoEntity().getVideoUrl() != null);
        // The full-screen button shows the detail views inside the card fragment's own view, so
        // they are looked up from it.
        top.cardHolder.fullScreenButton.performClick();
        final View root = cards.getView();
        waitFor("the video's details", () -> "Night Drive".equals(text(root, R.id.sg_home_tvtitle)));
        assertEquals("Luna - Night Drive", text(root, R.id.sg_home_tvsongtitle));
        assertEquals("Momo", text(root, R.id.sg_home_tvauthor));
        assertEquals("0", text(root, R.id.sg_home_tvcarenum));
        assertEquals("0", text(root, R.id.sg_home_tvcommentnum));

        root.findViewById(R.id.sg_home_ivcare).performClick();
        waitFor("the like counted", () -> "1".equals(text(root, R.id.sg_home_tvcarenum)));
        assertTrue(toasts().contains("点赞成功"));

        EditText input = (EditText) root.findViewById(R.id.sg_et_message);
        // Whitespace-only input must be refused with a toast.
        input.setText("   ");
        root.findViewById(R.id.sg_btn_send).performClick();
        assertTrue(toasts().contains("评论不能为空"));
        input.setText("好听");
        root.findViewById(R.id.sg_btn_send).performClick();
        waitFor("the comment sent", () -> toasts().contains("评论成功"));
        root.findViewById(R.id.sg_home_ivcomment).performClick();
        final View panel = root.findViewById(R.id.sg_ll_commentlayout);
        waitFor("the comment listed", () -> panel.getVisibility() == View.VISIBLE && findText(panel, "好听") != null);
    }

    @Test
    public void theMatchFilterSavesItsChoiceAndTheCardsFollowIt() throws Exception {
        CardFragment cards = openCards(10001);
        CardItemView first = cards.getCurrentCard();
        assertEquals(10002, first.getUser().getUserId());
        FragmentActivity main = cards.getActivity();
        main.findViewById(R.id.sg_llfilter).performClick();
        // The filter is started for a result; the test builds that activity from the recorded
        // intent and later delivers its result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FragmentActivity host = Robolectric.buildActivity(ContainerActivity.class, request.intent).setup().get();
        idle();
        host.findViewById(R.id.sg_rl_gender).performClick();
        idle();
        // The gender choices appear in a dialog, and the option is found by its visible text.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女").performClick();
        idle();
        assertEquals("女", text(host.getWindow().getDecorView(), R.id.sg_tv_gender));
        host.findViewById(R.id.sg_llback).performClick();
        waitFor("the screen to close", host::isFinishing);
        // The choice is stored as match gender 0 both in the local session and in the stub's user
        // data as userMatchingSex.
        assertEquals(0, UserSession.getPreferences().getUser().getMatchGender());
        assertEquals(0, StubServer.user(10001).getInt("userMatchingSex"));

        // Back on the home tab the stack reloads with the one woman on offer, and her card plays.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(host).getResultIntent());
        final CardItemView only = nextCard(cards, first);
        assertEquals(10003, only.getUser().getUserId());
        assertNotNull(only.getPlayer());
        waitFor("her video", () -> only.getVideoEntity().getVideoUrl() != null);
    }

    @Test
    public void theMatchFilterShowsASavedRangeOfEighteenToNineteenAndLeavesItUnchanged() throws Exception {
        signIn(10001);
        UserSession.getPreferences().getUser().setMatchAgeMost(19); // an earlier save of 18-19
        FragmentActivity host = open(MatchFilterFragment.class, null);
        assertEquals("18-19", text(host.getWindow().getDecorView(), R.id.sg_tv_agerange));
        host.findViewById(R.id.sg_llback).performClick();
        waitFor("the screen to close", host::isFinishing);
        // NEEDREFRESH is read with a default of true, so false here means the screen put false in
        // its result itself.
        assertFalse(shadowOf(host).getResultIntent().getBooleanExtra("NEEDREFRESH", true));
        assertEquals(19, UserSession.getPreferences().getUser().getMatchAgeMost());
    }

    @Test
    public void theSongPageListsThatSongsVideos() throws Exception {
        signIn(10004);
        Bundle args = new Bundle();
        args.putString("songName", "Luna - Night Drive");
        args.putString("songHash", "fbca7923ef35719e4cc46c798768278b");
        FragmentActivity host = open(SongDetailFragment.class, args);
        assertEquals("Luna - Night Drive", text(host.getWindow().getDecorView(), R.id.sg_tv_song_name));
        final IRecyclerView grid = (IRecyclerView) host.findViewById(R.id.sg_song_detail_rv);
        // Waits for both the adapter's single item and a laid-out child to click.
        waitFor("the song's one video", () -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        FragmentActivity video = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Clicking the grid item opens the video detail in a new ContainerActivity.
        assertTrue(hostedFragment(video) instanceof VideoDetailFragment2);
        waitFor("the video's details", () -> "Night Drive".equals(text(video.getWindow().getDecorView(), R.id.sg_home_tvtitle)));
    }

    private static Fragment hostedFragment(FragmentActivity host) {
        // The first fragment of the host is taken as the one it was started with.
        return host.getSupportFragmentManager().getFragments().get(0);
    }

    private static void signIn(long id) throws Exception {
        // JSON in the server's field names: the id field carries the user id, and the token is
        // built from it.
        UserSession.getPreferences().setUser(User.parseUser(new JSONObject("{\"kugouId\":" + id
                + ",\"userToken\":\"token-" + id + "\",\"userStatus\":2,\"userNickName\":\"me\",\"userMatchingSex\":2,\"userAgeRange\":\"18-40\"}")));
    }

    private FragmentActivity open(Class<? extends Fragment> fragment, Bundle args) {
        ContainerActivity.start(app, fragment.getName(), args, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentActivity host = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return host;
    }

    /** The home tab of the main screen for a signed-in user whose match video is set (status 2), once cards show. */
    private CardFragment openCards(long me) throws Exception {
        signIn(me);
        FragmentActivity host = open(MainFragment.class, null);
        CardFragment cards = null;
        // CardFragment sits among the children of the main screen's fragments; if several match,
        // the last one found is used.
        for (Fragment main : host.getSupportFragmentManager().getFragments()) {
            for (Fragment child : main.getChildFragmentManager().getFragments()) {
                if (child instanceof CardFragment) {
                    cards = (CardFragment) child;
                }
            }
        }
        final CardFragment found = cards;
        assertNotNull(found);
        // Waits until a card exists and its holder is bound, since the tests click through
        // cardHolder.
        waitFor("the cards", () -> found.getCurrentCard() != null && found.getCurrentCard().cardHolder != null);
        return found;
    }

    private static CardItemView nextCard(final CardFragment cards, final CardItemView old) throws Exception {
        // old is compared by identity, so only a different card object counts as the next one.
        waitFor("the next card", () -> cards.getCurrentCard() != null && cards.getCurrentCard() != old
                && cards.getCurrentCard().cardHolder != null);
        return cards.getCurrentCard();
    }

    /** The users the backend offers the signed-in user now (the card screen's own request). */
    private static List<User> matchCandidates() throws InterruptedException {
        final List<List<User>> answer = new ArrayList<>();
        // An empty id and a count of 10 fetch the candidates. A failure adds null, which the
        // assertNotNull below turns into an immediate failure instead of a timeout.
        ShowGuysApi.searchUserById("", 10, new ResponseCallback2<MatchUserResp>() {
            @Override
            protected void onSuccess(MatchUserResp response) {
                answer.add(response.getUsers());
            }

            @Override
            protected void onFailure(int code, String msg) {
                answer.add(null);
            }
        });
        waitFor("the backend's answer", () -> !answer.isEmpty());
        assertNotNull(answer.get(0));
        return answer.get(0);
    }

    private static void idle() {
        // Runs the main-looper tasks that are due within the next 100 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The 15 s limit is wall-clock time. Each round idles the looper so main-thread callbacks
        // run, then sleeps 20 ms to let background work progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // null when the id is not found, so a comparison with expected text simply fails.
        return view == null ? null : view.getText().toString();
    }

    private static TextView findText(View root, String text) {
        // Depth-first search: only a shown TextView whose text equals this one exactly matches,
        // and the first match in child order is returned.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Texts of the toasts ToastUtils has shown (its own toast view). */
    private List<String> toasts() {
        // Idles first so that toasts queued on the main looper are included.
        idle();
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // Each toast's own view is searched for toast_text; a toast without that view adds
            // null.
            texts.add(text(toast.getView(), R.id.toast_text));
        }
        return texts;
    }
}
