/*
 * Counts saved video drafts by loading the whole draft list through DraftModel and passing its
 * size to the caller's SizeCallback. A null list and a load error both report 0, so a failure
 * looks the same as having no drafts.
 */
package com.zaltatro.game.showguys.setting.model;

import com.zaltatro.game.showguys.draft.contract.DraftContract;
import com.zaltatro.game.showguys.draft.model.DraftModel;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.setting.contract.SettingContract;

import java.util.ArrayList;

public class SettingModelImpl implements SettingContract.SettingModel {


    @Override
    public void loadDraftCount(final SettingContract.SizeCallback callback) {
        // Creates a fresh DraftModel for every count request, holding no state between calls.
        new DraftModel().load(new DraftContract.LoadCallback() {
            @Override
            public void onDraftsLoaded(ArrayList<VideoClipDraft> drafts) {
                if (drafts != null) callback.onSizeResult(drafts.size());
                else callback.onSizeResult(0);
            }

            @Override
            public void onError(int code, String msg) {
                // The error code and message are dropped; the view just shows zero drafts.
                callback.onSizeResult(0);
            }
        });
    }
}
