/*
 * Exercises the drafts screen with drafts created by saveDraft. The test waits for the list,
 * clicks and long-clicks rows, and presses the confirm dialog's buttons, reaching the dialog
 * through ShadowDialog. Every draft is deleted through the DAO before each test, so row counts
 * start from zero.
 */
package com.zaltatro.game.showguys.draft;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.activity.ContainerActivity;
import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.draft.view.DraftFragment;
import com.zaltatro.game.showguys.editvideo.VideoEditFragment;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.zaltatro.game.showguys.RingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drafts screen lists the saved drafts, opens one in the editor, and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
        VideoDraftDao.getInstance().deleteAll();
    }

    @Test
    public void listOpenAndDelete() throws Exception {
        VideoClipDraft draft = saveDraft("晴天");
        // The cache directory is saved before the screen opens, so the test can later check that
        // deleting the draft removes its files.
        final String cacheDir = draft.getCacheDir();
        ContainerActivity host = open(DraftFragment.class, null);
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.sg_recycleview);
        waitFor("the draft row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("晴天", text(row, R.id.sg_tv_songname));

        row.findViewById(R.id.sg_rl_draftitem).performClick();
        // Clicking the row starts the editor, and fragmentOf reads which fragment the started
        // intent hosts.
        assertEquals(VideoEditFragment.class.getName(), fragmentOf(nextStarted()));

        // ConfirmDialog goes through CommonUtils.showDialogThrottled, which drops a dialog shown
        // within a second of the previous one.
        Thread.sleep(1100);
        row.findViewById(R.id.sg_rl_draftitem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_tv_confirm).performClick();
        // Deletion is checked in three places: the adapter, the draft directory on disk and the
        // DAO's rows.
        waitFor("the row to go", () -> list.getAdapter().getItemCount() == 0);
        waitFor("the draft files and row to be deleted", () -> !new File(cacheDir).exists()
                && VideoDraftDao.getInstance().query3(null, null, null).isEmpty());
        assertTrue(VideoDraftDao.getInstance().query3(null, null, null).isEmpty());
    }

    @Test
    public void deletesTheDraftLongPressedLastAfterACancelledPrompt() throws Exception {
        saveDraft("晴天");
        // A draft's directory is named by the clock, so the second one must come a moment later.
        Thread.sleep(5);
        saveDraft("稻香");
        ContainerActivity host = open(DraftFragment.class, null);
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.sg_recycleview);
        waitFor("the draft rows", () -> list.getChildCount() == 2);
        // The test does not assume which draft lists first; it reads the name in the first row,
        // which must survive.
        String kept = text(list.getChildAt(0), R.id.sg_tv_songname);

        list.getChildAt(0).findViewById(R.id.sg_rl_draftitem).performLongClick();
        // Cancelling the prompt on the first row must delete nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_tv_cancel).performClick();
        // The same dialog is shown again, past showDialogThrottled's one second.
        Thread.sleep(1100);
        list.getChildAt(1).findViewById(R.id.sg_rl_draftitem).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_tv_confirm).performClick();
        waitFor("the row to go", () -> list.getChildCount() == 1);
        // The remaining row carries the first row's name, so confirming deleted the second
        // long-pressed draft and not the one whose prompt was cancelled.
        assertEquals(kept, text(list.getChildAt(0), R.id.sg_tv_songname));
    }
}
