package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.LocalApi;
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
import static org.junit.Assert.assertTrue;

/**
 * A guest's profile page: following the user shows the follow state the server returns, and a
 * like or dislike hands the like status to the view (2 = matched).
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailPresenterTest {

    private LocalApi api;
    private final FakeUserView view = new FakeUserView();

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        new UserDetailPresenter(view, new UserRepository());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void showsTheFollowStateTheServerReturns() {
        api.ok("mention/mention", "{\"mentionStatus\":1}");
        view.presenter.updateFollowState(7, 1);
        LocalApi.await(() -> view.calls.size() == 1);
        assertTrue(api.request("mention/mention").contains("toKugouId"));

        api.ok("mention/mention", "{\"mentionStatus\":0}");
        view.presenter.updateFollowState(7, 2);
        LocalApi.await(() -> view.calls.size() == 2);
        assertEquals("[follow 1, follow 0]", view.calls.toString());
    }

    @Test
    public void handsTheLikeStatusToTheView() {
        api.ok("userLike/likedo", "{\"likeStatus\":2,\"toKugouId\":7}");
        view.presenter.toggleFollow(7, 1);
        LocalApi.await(() -> !view.calls.isEmpty());
        assertEquals("like 2", view.calls.get(0));
    }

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
