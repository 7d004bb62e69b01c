/*
 * Parses a paged user list. It stores Total, Page and Step and converts the List array into
 * UserBrief items through UserBrief.parseList.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.personalHome.entity.UserBrief;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPageResponse extends ApiResponse{

	private int total;
	private int page;
	private int step;
	private ArrayList<UserBrief> users;
	
	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonData = new JSONObject(json);
		total = jsonData.optInt("Total");
		page = jsonData.optInt("Page");
		step = jsonData.optInt("Step");
		// optJSONArray returns null when List is missing, and that null is what parseList
		// receives.
		JSONArray jsonUser = jsonData.optJSONArray("List");
		users = UserBrief.parseList(jsonUser);
	}
	
	public ArrayList<UserBrief> getUsers(){
		return users;
	}

}
