/*
 * Parses a JSON array of user objects from the response data into User instances with
 * User.parseUser, in array order. The list is created once per instance and never cleared, so each
 * handleData call appends to it.
 */
package com.zaltatro.game.showguys.network;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;
import com.zaltatro.showguys.framework.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchUserResp extends ApiResponse{

    private ArrayList<User> users=new ArrayList<>();

    @Override
    protected void handleData(String data) throws JSONException {
        Logger.log("MatchUserResp",data);
        // Throws JSONException when the data is not a JSON array. An empty array leaves the list
        // unchanged.
        JSONArray jsonUsers = new JSONArray(data);

        if (jsonUsers.length() > 0) {
            for (int i = 0; i < jsonUsers.length(); i++) {
                JSONObject jsonUser = jsonUsers.optJSONObject(i);
                User user = User.parseUser(jsonUser);
                users.add(user);
            }
        }
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
