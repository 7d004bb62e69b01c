/*
 * Turns the response body into a DataEntity. The body is parsed as one JSON object and handed to a
 * new DataEntity's parseJson, so a body that is not a JSON object throws JSONException to the
 * caller.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.DataEntity;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DataResponse extends ApiResponse {

	private DataEntity data;

	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		data = new DataEntity();
		data.parseJson(jsonObject);
	}

}
