/*
 * Defines the contract for loading hot channels. A presenter refresh asks a ChannelModel to load
 * tags. The model answers through ChannelCallback with either the TagEntity list or an error
 * message, and the ChannelView then shows the channels or an empty state.
 */
package com.zaltatro.game.showguys.picksong.contract;

import com.zaltatro.game.showguys.data.pojos.TagEntity;
import com.zaltatro.game.showguys.ui.base.ResultCallback;

import java.util.ArrayList;

/**
 * Description:热门频道contract
 */

public class ChannelContract {

    public interface ChannelView extends ResultCallback<ChannelPresenter>{
        void showEmpty();

        void showChannels(ArrayList<TagEntity> tagEntities);
    }


    public interface ChannelPresenter{
        void onRefresh();
    }

    public interface ChannelModel{
        void loadChannels(ChannelCallback callback);
    }

    public interface ChannelCallback{
        void onChannelsLoaded(ArrayList<TagEntity> tagEntities);
        void onError(String message);
    }
}
