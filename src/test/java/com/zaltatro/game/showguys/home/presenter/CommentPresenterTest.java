/*
 * Runs the comment presenter against a fake view that stores what it is shown: the listed
 * comments, the sent comment as one comma-joined string, and a login-required flag. Each test
 * starts the backend with a user id and builds the presenter, which hands itself to the view
 * through setPresenter. The test then calls the presenter and waits on the matching field.
 */
package com.zaltatro.game.showguys.home.presenter;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.data.pojos.CommentEntity;
import com.zaltatro.game.showguys.home.contract.CommentContract;
import com.zaltatro.game.showguys.home.data.CommentModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The comment panel: a video's comments are listed, a sent comment comes back with its reply
 * target and heads the list, and a send without a signed-in user asks for login.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPresenterTest {

    private final FakeCommentView view = new FakeCommentView();

    @After
    public void tearDown() {
        // Signs in as id 0 after each test, so the user started here does not leak into later
        // tests.
        Backend.signIn(0);
    }

    @Test
    public void listsAndSendsComments() throws Exception {
        Backend.start(10001);
        new CommentPresenter(view, new CommentModel());
        // Loads the comments of video "1", of which the seed data holds one.
        view.presenter.loadComments("1", 1, 10);
        Backend.await(() -> view.comments != null);
        assertEquals(1, view.comments.size());
        assertEquals("唱得真好", view.comments.get(0).getContent());

        // The arguments go in the order onCommentSubmitted reports them: video, reply target id,
        // reply target nickname, content.
        view.presenter.postComment("1", "10002", "阿杰", "好听");
        Backend.await(() -> view.submitted != null);
        assertEquals("1,10002,阿杰,好听", view.submitted);

        // Clears the stored list so the wait below ends only on the reload, not on the list
        // already held.
        view.comments = null;
        view.presenter.loadComments("1", 1, 10);
        Backend.await(() -> view.comments != null);
        // The sent comment raises the count from one to two and comes first in the list.
        assertEquals(2, view.comments.size());
        assertEquals("好听", view.comments.get(0).getContent());
    }

    @Test
    public void aSendWithoutUserAsksForLogin() throws Exception {
        Backend.start(0);
        new CommentPresenter(view, new CommentModel());
        // With id 0 started, the send reaches onLoginRequired and never onCommentSubmitted, so
        // submitted stays null.
        view.presenter.postComment("1", "0", null, "好听");
        Backend.await(() -> view.loginRequired);
        assertEquals(null, view.submitted);
    }

    static class FakeCommentView implements CommentContract.CommentView {
        CommentContract.CommentPresenterApi presenter;
        ArrayList<CommentEntity> comments;
        String submitted;
        boolean loginRequired;

        @Override
        public void setPresenter(CommentContract.CommentPresenterApi presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showComments(ArrayList<CommentEntity> commentEntities) {
            comments = commentEntities;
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
