/*
 * Reads an auth string and an integer timestamp from the JSON body's Auth and TimeStamp keys, and
 * the getters expose them.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse extends ApiResponse {

	private String auth;
	private int timeStamp;
	
	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonToken = new JSONObject(json);
		// Missing keys give an empty auth and a timestamp of 0.
		auth = jsonToken.optString("Auth");
		timeStamp = jsonToken.optInt("TimeStamp");
	}

	public String getAuth() {
		return auth;
	}

	public int getTimeStamp() {
		return timeStamp;
	}
}
