/*
 * Loads the hot channel tags with ShowGuysApi.getTagList and relays the outcome to
 * ChannelCallback. On success it passes the response's hot tags; on failure it passes only the
 * message and drops the code.
 */
package com.zaltatro.game.showguys.picksong.remote;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.HotTagsResponse;
import com.zaltatro.game.showguys.picksong.contract.ChannelContract;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class ChannelModelImpl implements ChannelContract.ChannelModel {

    @Override
    public void loadChannels(final ChannelContract.ChannelCallback callback) {
        ShowGuysApi.getTagList(new ResponseCallback2<HotTagsResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onError(msg);
            }

            @Override
            protected void onSuccess(HotTagsResponse data) {
                // getHotTags() is passed on as given, with no null or empty check here, so the
                // decision to show the empty state is left to the callback.
                callback.onChannelsLoaded(data.getHotTags());
            }
        });
    }
}
