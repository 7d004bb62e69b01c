/*
 * Groups the drafts screen's roles: the view receives its Presenter and the draft lists, the
 * Presenter asks a Loader, and the Loader answers through a LoadCallback with either the drafts or
 * an error code and message.
 */
package com.zaltatro.game.showguys.draft.contract;

import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

public class DraftContract {

    public interface Presenter {

        void loadDrafts();

    }

    public interface View2 extends ResultCallback<Presenter> {

        void showDrafts(ArrayList<VideoClipDraft> drafts);

    }

    public interface LoadCallback {

        void onDraftsLoaded(ArrayList<VideoClipDraft> drafts);

        void onError(int code, String msg);

    }

    public interface Loader {

        void load(LoadCallback loadCallback);

    }

}
