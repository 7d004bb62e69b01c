/*
 * Parses a friend list. Each object in the body's "List" array becomes a User through
 * User.parseUser, and the "userFriendVer" number is kept beside the list. Both are read back
 * through the getters after handleData runs.
 */
package com.zaltatro.game.showguys.response;

import android.text.TextUtils;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListResponse extends ApiResponse{

	private ArrayList<User> users;
	private int userFriendVer;
	
	@Override
	protected void handleData(String json) throws JSONException {
		// An empty or null body skips all parsing, leaving users null and userFriendVer 0.
		if (!TextUtils.isEmpty(json)) {
			JSONObject jsonObject = new JSONObject(json);
			if(jsonObject != null){
				userFriendVer = jsonObject.optInt("userFriendVer");
				JSONArray list = jsonObject.optJSONArray("List");
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject userObj = list.optJSONObject(i);
						// The list is created on the first array slot, so a List holding only
						// non-object entries yields an empty list. A missing or empty List leaves
						// users null.
						if(users == null){
							users = new ArrayList<User>();
						}
						if(userObj != null){
							User user = User.parseUser(userObj);
							users.add(user);
						}
						
					}
				}
			}
			
		}
	}
	
	public ArrayList<User> getUsers(){
		return users;
	}
	
	public int getUserFriendVer() {
		return userFriendVer;
	}
}
