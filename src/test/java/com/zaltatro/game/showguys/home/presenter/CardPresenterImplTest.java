/*
 * Drives the card presenter against a fake view and checks the like results it reports. The fake
 * view keeps the presenter it receives through setPresenter and records each onFollowResult call
 * as a "result,userId,likeStatus" string. Each test builds the presenter, sends likes through
 * view.presenter, waits on the recorded list and compares the strings.
 */
package com.zaltatro.game.showguys.home.presenter;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.home.contract.CardContract;
import com.zaltatro.game.showguys.home.data.CardModel;
import com.zaltatro.game.showguys.personalHome.entity.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The card screen's like: the result the presenter hands the view decides whether the match
 * dialog opens (result 1 with like status 2, a like of a user who likes back).
 */
@RunWith(RobolectricTestRunner.class)
public class CardPresenterImplTest {

    private final FakeCardView view = new FakeCardView();

    @After
    public void tearDown() {
        // Signs in as id 0 after each test, so one test's signed-in user does not carry over into
        // the next.
        Backend.signIn(0);
    }

    @Test
    public void aLikeOfAUserWhoLikesBackIsAMatch() throws Exception {
        // In the seed data 10002 likes 10001, 10003 does not.
        Backend.start(10001);
        new CardPresenterImpl(view, new CardModel());
        view.presenter.followUser(10002, 1);
        // The second like is sent only after the first result has arrived, which keeps the two
        // entries in call order.
        Backend.await(() -> view.results.size() == 1);
        view.presenter.followUser(10003, 1);
        Backend.await(() -> view.results.size() == 2);
        // ArrayList.toString joins entries with ", " inside brackets. 10002 likes back and gets
        // status 2, while 10003 does not and gets status 1; both likes get result 1.
        assertEquals("[1,10002,2, 1,10003,1]", view.results.toString());
    }

    @Test
    public void aRefusedLikeIsNoMatch() throws Exception {
        Backend.start(0);
        new CardPresenterImpl(view, new CardModel());
        view.presenter.followUser(10002, 1);
        Backend.await(() -> view.results.size() == 1);
        // With id 0 started instead of a user, the like is refused with result 2 and like status
        // -1, so no match dialog opens.
        assertEquals("2,10002,-1", view.results.get(0));
    }

    static class FakeCardView implements CardContract.CardView {
        CardContract.CardPresenter presenter;
        final List<String> results = new ArrayList<>();

        @Override
        public void setPresenter(CardContract.CardPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onFollowResult(int result, long userId, int likeStatus) {
            results.add(result + "," + userId + "," + likeStatus);
        }

        @Override
        public void showUsers(List<User> users) {
        }

        @Override
        public void hideCardStack() {
        }
    }
}
