/*
 * Reads a video message payload from a JSON object. The fields are the "message" text (stored in
 * message2), the video hash, image and message strings, and a user time passed through
 * CommonUtils.normalizeTimestamp. Absent string keys read as the empty string. Data that does not
 * start with "{" is ignored, so a fresh instance keeps null strings and a userTime of 0.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMessageResp extends ApiResponse {
    String message2;
    String videoHash;
    String videoImg;
    String videoMsg;
    long userTime;

    public String getMessage2() {
        return message2;
    }

    public String getVideoHash() {
        return videoHash;
    }

    public long getUserTime() {
        return userTime;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public String getVideoMsg() {
        return videoMsg;
    }

    @Override
    protected void handleData(String data) throws JSONException {
        if (data.startsWith("{")) {
            JSONObject jsonData = new JSONObject(data);
            message2 = jsonData.optString("message");
            userTime = CommonUtils.normalizeTimestamp(jsonData.optLong("userTime"));
            videoImg = jsonData.optString("videoImg");
            videoMsg = jsonData.optString("videoMsg");
            videoHash = jsonData.optString("videoHash");
        }
    }
}
