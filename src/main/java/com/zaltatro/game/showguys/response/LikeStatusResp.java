/*
 * Reads a like status, a target user id and a user status from a JSON object. userStatus starts at
 * 2, but once handleData runs, an absent key sets it to 0, the same as for the other fields.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStatusResp extends ApiResponse {
    int likeStatus;
    long toKugouId;
    int userStatus = 2;

    public int getLikeStatus() {
        return likeStatus;
    }


    public int getUserStatus() {
        return userStatus;
    }

    @Override
    protected void handleData(String data) throws JSONException {
        JSONObject jsonData = new JSONObject(data);
        likeStatus = jsonData.optInt("likeStatus");
        toKugouId = jsonData.optLong("toKugouId");
        userStatus = jsonData.optInt("userStatus");
    }
}
