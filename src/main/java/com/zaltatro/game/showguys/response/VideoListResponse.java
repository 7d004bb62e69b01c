/*
 * Parses a video list. The List array of the top-level object becomes VideoEntity items through
 * JsonUtils.parseList, and getVideos returns them.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.utils.JsonUtils;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListResponse extends ApiResponse {

	private ArrayList<VideoEntity> videos;

	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonResult = new JSONObject(json);
		JSONArray jsonVideos = jsonResult.optJSONArray("List");
		// Reflection errors from parseList are printed and swallowed, so videos keeps its previous
		// value, null on a new instance. JSON errors from the object constructor still propagate.
		try {
			videos = JsonUtils.parseList(VideoEntity.class, jsonVideos);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<VideoEntity> getVideos() {
		return videos;
	}
}
