/*
 * Parses a response body that is a bare JSON array into a list of UserBrief objects through
 * UserBrief.parseList.
 */
package com.zaltatro.game.showguys.data.pojos;

import com.zaltatro.game.showguys.personalHome.entity.UserBrief;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListData extends ApiResponse {
    private ArrayList<UserBrief> users;

    @Override
    protected void handleData(String data) throws JSONException {
        // Throws JSONException if the body is not an array, which propagates out of handleData.
        JSONArray jsonUsers = new JSONArray(data);
        users = UserBrief.parseList(jsonUsers);
    }

    public ArrayList<UserBrief> getUsers() {
        return users;
    }
}
