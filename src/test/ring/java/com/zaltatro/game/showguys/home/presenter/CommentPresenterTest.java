package com.zaltatro.game.showguys.home.presenter;

import com.zaltatro.game.showguys.LocalApi;
import com.zaltatro.game.showguys.data.pojos.CommentEntity;
import com.zaltatro.game.showguys.home.contract.CommentContract;
import com.zaltatro.game.showguys.home.data.CommentModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The comment panel: a page of comments is listed, a sent comment comes back with its reply
 * target, and a send refused with 1001 asks for login.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPresenterTest {

    private LocalApi api;
    private final FakeCommentView view = new FakeCommentView();

    @Before
    public void setUp() throws Exception {
        api = new LocalApi();
        new CommentPresenter(view, new CommentModel());
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void listsThePageOfComments() {
        api.ok("comment/list", "{\"List\":[{\"content\":\"first\",\"userNickName\":\"ann\"},{\"content\":\"second\"}]}");
        view.presenter.loadComments("9", 1, 10);
        LocalApi.await(() -> view.loaded);
        assertEquals(2, view.comments.size());
        assertEquals("first", view.comments.get(0).getContent());
        assertEquals("ann", view.comments.get(0).getNickName());

        api.fail("comment/list", 0, "error");
        view.loaded = false;
        view.presenter.loadComments("9", 2, 10);
        LocalApi.await(() -> view.loaded);
        assertNull(view.comments);
    }

    @Test
    public void sendsACommentAndAsksForLoginWhenRefused() {
        api.ok("comment/save", "{}");
        view.presenter.postComment("9", "5", "bob", "nice song");
        LocalApi.await(() -> view.submitted != null);
        assertEquals("9,5,bob,nice song", view.submitted);
        assertTrue(api.request("comment/save").contains("nice song"));

        api.fail("comment/save", 1001, "login first");
        view.presenter.postComment("9", "0", null, "again");
        LocalApi.await(() -> view.loginRequired);
    }

    static class FakeCommentView implements CommentContract.CommentView {
        CommentContract.CommentPresenterApi presenter;
        ArrayList<CommentEntity> comments;
        boolean loaded;
        String submitted;
        boolean loginRequired;

        @Override
        public void setPresenter(CommentContract.CommentPresenterApi presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showComments(ArrayList<CommentEntity> commentEntities) {
            comments = commentEntities;
            loaded = true;
        }

        @Override
        public void onCommentSubmitted(String videoId, String toKgId, String toNickName, String content) {
            submitted = videoId + "," + toKgId + "," + toNickName + "," + content;
        }

        @Override
        public void onLoginRequired() {
            loginRequired = true;
        }
    }
}
