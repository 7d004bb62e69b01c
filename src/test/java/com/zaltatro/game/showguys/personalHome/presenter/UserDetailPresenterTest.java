/*
 * Drives the profile presenter against the stub backend, with user 10001 signed in, through a fake
 * view that records each callback as a string in arrival order. Setup builds the presenter and
 * hands it the fake view, and the tests call the presenter only through the view's presenter
 * field. Each presenter call answers asynchronously, so every step waits on Backend.await for the
 * recorded list to grow before it asserts or makes the next call. Count callbacks are recorded as
 * "follow n" and error callbacks as "like n".
 */
package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.contract.UserContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.model.UserRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A guest's profile page: following the user shows the follow state the server returns, and a
 * like or dislike hands the like status to the view (2 = matched).
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailPresenterTest {

    private final FakeUserView view = new FakeUserView();

    @Before
    public void setUp() throws Exception {
        Backend.start(10001);
        // The new presenter is not stored; the tests can reach it only because its constructor
        // calls setPresenter on the view, which fills view.presenter.
        new UserDetailPresenter(view, new UserRepository());
    }

    @After
    public void tearDown() {
        // Sets the signed-in id back to 0 after each test, so no test relies on the user a
        // previous test signed in.
        Backend.signIn(0);
    }

    @Test
    public void showsTheFollowStateTheServerReturns() {
        // 10003 follows 10001 in the seed data: following back makes it mutual (2).
        view.presenter.updateFollowState(10003, 1);
        // Waits for the first callback before sending the second request, so the results are
        // recorded in request order. State 1 leads to "follow 2", then state 2 leads to "follow
        // 0".
        Backend.await(() -> view.calls.size() == 1);
        view.presenter.updateFollowState(10003, 2);
        Backend.await(() -> view.calls.size() == 2);
        assertEquals("[follow 2, follow 0]", view.calls.toString());
    }

    @Test
    public void handsTheLikeStatusToTheView() {
        view.presenter.toggleFollow(10002, 1);
        // Only the first callback is awaited and checked, and any later callbacks are ignored. The
        // like status arrives through showError, so code 2 is recorded as "like 2".
        Backend.await(() -> !view.calls.isEmpty());
        assertEquals("like 2", view.calls.get(0));
    }

    /**
     * Only showCount and showError record anything, as "follow n" and "like n". The other
     * callbacks are empty, so they cannot change the list the tests compare.
     */
    static class FakeUserView implements UserContract.UserView {
        UserContract.UserDataCallback presenter;
        final List<String> calls = new ArrayList<>();

        @Override
        public void setPresenter(UserContract.UserDataCallback presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showCount(int count) {
            calls.add("follow " + count);
        }

        @Override
        public void showError(int code, String message) {
            calls.add("like " + code);
        }

        @Override
        public void showVideos(ArrayList<VideoEntity> videos) {
        }

        @Override
        public void showUser(User info) {
        }

        @Override
        public void showPair(String fansStr, String followStr) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }
    }
}
