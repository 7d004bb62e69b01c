package com.zaltatro.game.showguys.home.presenter;

import com.zaltatro.game.showguys.LocalApi;
import com.zaltatro.game.showguys.home.contract.CardContract;
import com.zaltatro.game.showguys.home.data.CardModel;
import com.zaltatro.game.showguys.personalHome.entity.User;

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
 * The card screen's like and dislike: the result the presenter hands the view decides whether the
 * match dialog opens (result 1 with like status 2).
 */
@RunWith(RobolectricTestRunner.class)
public class CardPresenterImplTest {

    private LocalApi api;
    private final FakeCardView view = new FakeCardView();

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        new CardPresenterImpl(view, new CardModel());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aMutualLikeReachesTheViewAsAMatch() {
        api.ok("userLike/likedo", "{\"likeStatus\":2,\"userStatus\":0,\"toKugouId\":7}");
        view.presenter.followUser(7, 2);
        LocalApi.await(() -> !view.results.isEmpty());
        assertEquals("1,7,2", view.results.get(0));
        String request = api.request("userLike/likedo");
        assertTrue(request, request.contains("toKugouId") && request.contains("Opt"));
    }

    @Test
    public void aBlockedUserAndAFailedRequestAreNoMatch() {
        api.ok("userLike/likedo", "{\"likeStatus\":2,\"userStatus\":1}");
        view.presenter.followUser(7, 2);
        LocalApi.await(() -> view.results.size() == 1);
        api.fail("userLike/likedo", 0, "error");
        view.presenter.followUser(8, 1);
        LocalApi.await(() -> view.results.size() == 2);
        assertEquals("[2,7,-2, 2,8,-1]", view.results.toString());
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
