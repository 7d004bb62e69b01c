/*
 * Builds the draft list from the rows returned by VideoDraftDao.query3, using each row's label as
 * the file to load a VideoClipDraft from. Null rows and files that fail to load are skipped. The
 * dao is closed and the callback is answered on the calling thread before load returns.
 */
package com.zaltatro.game.showguys.draft.model;

import com.zaltatro.game.showguys.data.db.dao.VideoDraftDao;
import com.zaltatro.game.showguys.data.row.TagItem;
import com.zaltatro.game.showguys.draft.contract.DraftContract;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;

import java.util.ArrayList;
import java.util.List;

public class DraftModel implements DraftContract.Loader {

    @Override
    public void load(DraftContract.LoadCallback callback) {
        List<TagItem> drafts = VideoDraftDao.getInstance().query3(null, null, null);
        ArrayList<VideoClipDraft> draftEntities = null;
        if (drafts != null && drafts.size() > 0) {
            draftEntities = new ArrayList<>();
            for (TagItem draft : drafts) {
                if (draft != null) {
                    VideoClipDraft draftEntity = VideoClipDraft.loadFromFile(draft.label);
                    if (draftEntity != null) {
                        draftEntities.add(draftEntity);
                    }
                }
            }
        }
        // The dao is closed whether or not any rows came back.
        VideoDraftDao.getInstance().close3();
        // No rows, and rows whose files all failed to load, both end as error code 0, which
        // DraftPresenter turns into an empty list.
        if (draftEntities != null && draftEntities.size() > 0) {
            callback.onDraftsLoaded(draftEntities);
        } else {
            callback.onError(0, "没有找到草稿文件，可能已经被删除了");
        }
    }

}
