/*
 * Parses a user detail body. The whole object goes to User.parseUser, and its optional DynamicInfo
 * object fills a DynamicEntity.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.DynamicEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailResponse extends ApiResponse{
	private DynamicEntity dynamic;
	private User user;
	
	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonUserDetail = new JSONObject(json);
		user = User.parseUser(jsonUserDetail);
		// dynamic is always created. Without a DynamicInfo key it is left as constructed and never
		// parsed.
		dynamic = new DynamicEntity();
		if(jsonUserDetail.has("DynamicInfo")){
			dynamic.parseJson(jsonUserDetail.optJSONObject("DynamicInfo"));
		}
	}
	
	public User getUser(){
		return user;
	}

}
