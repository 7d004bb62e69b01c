/*
 * Extracts one URL from the body. The key passed to the constructor names a nested object, and
 * that object's "url" field is stored.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

// 返回Url
public class UrlResponse extends ApiResponse {
	
	private String key;
	private String url;
	
	public UrlResponse(String key){
		this.key = key;
	}
	
	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonData = new JSONObject(json);
		JSONObject jsonObject = jsonData.optJSONObject(key);
		// If the nested object is absent, url stays null. If the object lacks "url", optString
		// makes url an empty string.
		if(jsonObject != null){
			url = jsonObject.optString("url");
		}
		
	}


	public String getUrl() {
		return url;
	}

}
