/*
 * Parses a paged user list together with two pairs of time and id values and a step count from a
 * JSON object. Data that is null or does not start with "{" is ignored, and the fields keep their
 * previous values. Absent numeric keys read as 0.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPageResp extends ApiResponse {
    private long minTime;
    private long minTimeTwo;
    private long toKugouId;
    private long toKugouIdTwo;
    int step;
    ArrayList<User> users;

    public long getMinTime() {
        return minTime;
    }

    public long getToKugouId() {
        return toKugouId;
    }

    public long getMinTimeTwo() {
        return minTimeTwo;
    }

    public long getToKugouIdTwo() {
        return toKugouIdTwo;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    @Override
    protected void handleData(String data) throws JSONException {
        if (data != null && data.startsWith("{")) {
            JSONObject jData = new JSONObject(data);
            minTime=jData.optLong("minTime");
            minTimeTwo=jData.optLong("minTimeTwo");
            toKugouId=jData.optLong("toKugouId");
            toKugouIdTwo=jData.optLong("toKugouIdTwo");
            step=jData.optInt("Step");
            // A present "List" replaces users with a new list, which is empty if the array is
            // empty. An absent "List" sets users to null. Entries that are not objects reach
            // User.parseUser as null.
            JSONArray listArr=jData.optJSONArray("List");
            if(listArr!=null) {
                users = new ArrayList<User>();
                for (int i = 0; i < listArr.length(); i++) {
                    users.add(User.parseUser(listArr.optJSONObject(i)));
                }
            }else {
                users=null;
            }
        }
    }
}
