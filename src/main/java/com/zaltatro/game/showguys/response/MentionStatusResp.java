/*
 * Reads the "mentionStatus" integer from a JSON object response. An absent key gives 0, the same
 * value the field holds before parsing.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MentionStatusResp extends ApiResponse {
    int mentionStatus;

    public int getMentionStatus() {
        return mentionStatus;
    }


    @Override
    protected void handleData(String data) throws JSONException {
        JSONObject jsonData = new JSONObject(data);
        mentionStatus = jsonData.optInt("mentionStatus");
    }
}
