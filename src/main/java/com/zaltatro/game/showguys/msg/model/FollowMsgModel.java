/*
 * Fetches one page of fans through ShowGuysApi.getFans and turns each returned user into a
 * PushMsgEntity carrying a fixed followed-you text. The paging values from the response, together
 * with the request's own minTime, go to the PageCallback, and error codes are forwarded unchanged.
 */
package com.zaltatro.game.showguys.msg.model;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.UserPageResp;
import com.zaltatro.game.showguys.msg.callback.MessageCallbacks;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.push.PushMsgEntity;
import com.zaltatro.showguys.framework.network.ResponseCallback;

import java.util.ArrayList;

public class FollowMsgModel implements MessageCallbacks.PageLoader {

    @Override
    public void load(final int requestStep, final long minTime, long minTimeTwo, long toKugouId, long toKugouIdTwo, final MessageCallbacks.PageCallback callback) {
        ShowGuysApi.getFans(requestStep, minTime, minTimeTwo, toKugouId, toKugouIdTwo, new ResponseCallback<UserPageResp>() {
            @Override
            public void onSuccess(UserPageResp response) {
                ArrayList<User> users = response.getUsers();
                ArrayList<PushMsgEntity> entity = null;
                // A null user list gives a null entity list rather than an empty one, so the
                // callback must handle null.
                if(users != null){
                    entity = new ArrayList<PushMsgEntity>();
                    for(int i = 0; i < users.size(); i++){
                        entity.add(toPushMsgEntity(users.get(i)));
                    }
                }
                // The request's minTime comes first, then the response's values, e.g. a request
                // with minTime 0 reports 0 followed by the server's next minTime.
                callback.onSuccess(minTime, response.getMinTime(), response.getMinTimeTwo(), response.getToKugouId(), response.getToKugouIdTwo(), entity);
            }

            @Override
            public void onError(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }

    /**
     * A null user maps to null, so a null list element becomes a null entry; the timestamp comes
     * from the user's mention time.
     */
    public static PushMsgEntity toPushMsgEntity(User user){
        PushMsgEntity entity = null;
        if(user != null){
            entity = new PushMsgEntity();
            entity.setContent("关注了你，常发新视频，会更受关注哦");
            entity.setUserName(user.getNickName());
            entity.setUserPic(user.getHeadUrl());
            entity.setTimestamp(user.getMentionMyTime());
            entity.setUserId(user.getUserId());
        }
        return entity;
    }
}
