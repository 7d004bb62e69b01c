/*
 * Reads the "pic" field of the JSON body and stores it as the head URL, which getHeadUrl returns.
 * The setter also lets callers set that URL directly.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadUrlResponse extends ApiResponse {
	
	private String headUrl;

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonData = new JSONObject(json);
		// optString yields an empty string when "pic" is missing.
		String pic = jsonData.optString("pic");
		setHeadUrl(pic);
	}


	
}
