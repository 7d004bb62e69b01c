/*
 * Parses a friend-list payload into a version number and two User lists, read from "unLikeList"
 * and "likeList". Each list is created only when its array is present and non-empty, so in that
 * case the getter returns null rather than an empty list. The lists are never reset, so a second
 * parse appends to the first.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListResp extends ApiResponse {
    private int friendVer;
    private ArrayList<User> unLikeUsers;
    private ArrayList<User> likeUsers;


    @Override
    protected void handleData(String data) throws JSONException {
        // Null data leaves every field unchanged.
        if (data != null) {
            JSONObject dataObj = new JSONObject(data);
            // A missing "userFriendVer" reads as 0.
            friendVer = dataObj.optInt("userFriendVer");
            JSONArray unMetionarr = dataObj.optJSONArray("unLikeList");
            JSONArray metionarr = dataObj.optJSONArray("likeList");
            if (unMetionarr != null && unMetionarr.length() > 0) {
                for (int i = 0; i < unMetionarr.length(); i++) {
                    if (unLikeUsers == null) {
                        unLikeUsers = new ArrayList<User>();
                    }
                    // Entries that are not JSON objects reach User.parseUser as null.
                    unLikeUsers.add(User.parseUser(unMetionarr.optJSONObject(i)));
                }
            }

            if (metionarr != null && metionarr.length() > 0) {
                for (int i = 0; i < metionarr.length(); i++) {
                    if (likeUsers == null) {
                        likeUsers = new ArrayList<User>();
                    }
                    likeUsers.add(User.parseUser(metionarr.optJSONObject(i)));
                }
            }
        }
    }

    public int getFriendVer() {
        return friendVer;
    }

    public ArrayList<User> getUnLikeUsers() {
        return unLikeUsers;
    }

    public ArrayList<User> getLikeUsers() {
        return likeUsers;
    }
}
