/*
 * Loads the tag list for a channel view. The constructor wires the view to this presenter, and
 * each onRefresh asks the model for tags. The list is posted to the view on the main thread, and
 * an error shows the empty state directly.
 */
package com.zaltatro.game.showguys.picksong.presenter;

import com.zaltatro.game.showguys.data.pojos.TagEntity;
import com.zaltatro.game.showguys.picksong.contract.ChannelContract;
import com.zaltatro.showguys.framework.util.MainThread;

import java.util.ArrayList;

/**
 * 标签Presenter
 */
public class TagPresenter implements ChannelContract.ChannelPresenter {
    ChannelContract.ChannelView view;
    ChannelContract.ChannelModel model;

    public TagPresenter(ChannelContract.ChannelView view, ChannelContract.ChannelModel model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public void onRefresh() {
        model.loadChannels(new ChannelContract.ChannelCallback() {
            @Override
            public void onChannelsLoaded(final ArrayList<TagEntity> tagList) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showChannels(tagList);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                // The error message is not shown; the view only switches to its empty state.
                view.showEmpty();
            }
        });

    }
}
