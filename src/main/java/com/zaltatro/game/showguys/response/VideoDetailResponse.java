/*
 * Parses a single video whether the body is a JSON object or a JSON array, then builds a
 * VideoEntity from the chosen object.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailResponse extends ApiResponse {

	private VideoEntity video;

	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonVideo = null;
		// For an array only the first element is used. getJSONObject throws JSONException if the
		// array is empty or that element is not an object.
		if (json.startsWith("[")) {
			JSONArray videoArr = new JSONArray(json);
			jsonVideo = videoArr.getJSONObject(0);
		} else {
			jsonVideo = new JSONObject(json);
		}
		video = new VideoEntity();
		video.parseJson(jsonVideo);
	}

	public VideoEntity getVideo() {
		return video;
	}
}
