/*
 * Drives the draft presenter through a fake view and checks which drafts it lists. The presenter
 * is built with the view, and loadDrafts sends its list back through showDrafts, which the test
 * waits for with Backend.await. A first load with no stored rows must give an empty list. Then a
 * draft file is written and its path stored as a row, a second row points at a file that is never
 * written, and a reload must list only the readable draft.
 */
package com.zaltatro.game.showguys.draft.presenter;

import com.zaltatro.game.showguys.Backend;
import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.data.row.TagItem;
import com.zaltatro.game.showguys.draft.contract.DraftContract;
import com.zaltatro.game.showguys.draft.model.DraftModel;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The draft box lists the drafts whose rows are stored and whose draft files can be read; with
 * none it shows an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftPresenterTest {

    @Test
    public void listsTheStoredDrafts() throws Exception {
        FakeDraftView view = new FakeDraftView();
        // The presenter is not kept here: the test reaches it through view.presenter, so the
        // constructor has to hand itself to the view through setPresenter.
        new DraftPresenter(view, new DraftModel());
        view.presenter.loadDrafts();
        Backend.await(() -> view.drafts != null);
        assertEquals(0, view.drafts.size());

        VideoClipDraft draft = new VideoClipDraft();
        draft.setTitle("first take");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "draft.json");
        Files.write(file.toPath(), VideoClipDraft.toJson(draft).getBytes(StandardCharsets.UTF_8));
        TagItem row = new TagItem();
        row.label = file.getPath();
        VideoDraftDao.getInstance().insert(row);
        TagItem missing = new TagItem();
        // This row's file is never created, so the second load shows that rows whose draft file
        // cannot be read are left out.
        missing.label = new File(file.getParentFile(), "gone.json").getPath();
        VideoDraftDao.getInstance().insert(missing);

        // Clearing the field first makes the await below wait for the second showDrafts call
        // instead of seeing the first, empty list at once.
        view.drafts = null;
        view.presenter.loadDrafts();
        Backend.await(() -> view.drafts != null);
        assertEquals(1, view.drafts.size());
        assertEquals("first take", view.drafts.get(0).getTitle());
    }

    /**
     * Keeps only what the presenter hands it; drafts stays null until showDrafts runs, which is
     * what the awaits poll for.
     */
    static class FakeDraftView implements DraftContract.View2 {
        DraftContract.Presenter presenter;
        ArrayList<VideoClipDraft> drafts;

        @Override
        public void setPresenter(DraftContract.Presenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showDrafts(ArrayList<VideoClipDraft> drafts) {
            this.drafts = drafts;
        }
    }
}
