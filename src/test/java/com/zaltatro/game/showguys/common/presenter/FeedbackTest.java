package com.zaltatro.game.showguys.common.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.ui.FeedbackFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback screen: an empty message is refused before any request, a filled one goes through
 * FeedbackPresenter to the server and closes the screen on success.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @After
    public void tearDown() {
        Backend.signIn(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refusesAnEmptyMessageAndSendsAFilledOne() throws Exception {
        Backend.start(10001);
        ActivityNavigator.startActivity(RuntimeEnvironment.getApplication(), FeedbackFragment.class);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(host, intent).setup().get();

        activity.findViewById(R.id.sg_tv_commit).performClick();
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubServer.records("feedback/save").length());

        ((EditText) activity.findViewById(R.id.sg_et_feedback)).setText("the song list is empty");
        activity.findViewById(R.id.sg_tv_commit).performClick();
        Backend.await(() -> activity.isFinishing());
        assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.records("feedback/save").toString().contains("the song list is empty"));
    }
}
