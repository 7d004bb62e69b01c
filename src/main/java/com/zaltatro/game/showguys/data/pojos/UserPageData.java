/*
 * Parses a response object holding a "List" array of users plus four numeric values, exposed
 * through getters. Each array element is converted by User.parseUser and appended to a list that
 * is created once per instance.
 */
package com.zaltatro.game.showguys.data.pojos;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPageData extends ApiResponse {

    private long minTime;

    private long minTimeTwo;
    private long toUserId;
    private long toUserIdTwo;
    /**
     * Created eagerly, so getUsers never returns null; a second handleData call appends to the
     * existing entries.
     */
    private ArrayList<User> users = new ArrayList<>();

    public long getMinTime() {
        return minTime;
    }

    public long getToUserId() {
        return toUserId;
    }

    public long getMinTimeTwo() {
        return minTimeTwo;
    }

    public long getToUserIdTwo() {
        return toUserIdTwo;
    }

    @Override
    protected void handleData(String data) throws JSONException {
        JSONObject jsonData = new JSONObject(data);
        JSONArray jsonUsers = jsonData.optJSONArray("List");
        // optLong gives 0 for any of these keys that is absent.
        minTime = jsonData.optLong("minTime");
        minTimeTwo = jsonData.optLong("minTimeTwo");
        toUserId = jsonData.optLong("toKugouId");
        toUserIdTwo = jsonData.optLong("toKugouIdTwo");
        // A missing or empty "List" leaves the user list empty while the numeric fields are still
        // set.
        if (jsonUsers != null && jsonUsers.length() > 0) {
            for (int i = 0; i < jsonUsers.length(); i++) {
                JSONObject juser = jsonUsers.optJSONObject(i);
                User user = User.parseUser(juser);
                users.add(user);
            }
        }
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
