/*
 * Links a draft view with a loader. loadDrafts asks the loader and hands each outcome to
 * MainThread.post, whose runnable updates the view. Errors with code 0 reach the view as an empty
 * list, and other codes reach nothing.
 */
package com.zaltatro.game.showguys.draft.presenter;

import com.zaltatro.game.showguys.draft.contract.DraftContract;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

public class DraftPresenter implements DraftContract.Presenter {

    DraftContract.View2 view;
    DraftContract.Loader model;

    public DraftPresenter(DraftContract.View2 view, DraftContract.Loader model) {
        this.view = view;
        this.model = model;
        // Registering itself here means the view holds this presenter as soon as construction
        // ends.
        this.view.setPresenter(this);
    }

    @Override
    public void loadDrafts() {
        this.model.load(new DraftContract.LoadCallback() {
            @Override
            public void onDraftsLoaded(final ArrayList<VideoClipDraft> drafts) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showDrafts(drafts);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // Any other code is dropped, so the view keeps whatever it showed, such as the
                // loading tip.
                if (code == 0) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showDrafts(new ArrayList<VideoClipDraft>());
                        }
                    });
                }
            }
        });
    }

}
