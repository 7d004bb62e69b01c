/*
 * Parses the whole JSON body as one object and turns it into a User through User.parseUser, which
 * getUser returns.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponse extends ApiResponse{
	private User user;
	
	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonUser = new JSONObject(json);
		user = User.parseUser(jsonUser);
	}
	
	public User getUser(){
		return user;
	}
}
