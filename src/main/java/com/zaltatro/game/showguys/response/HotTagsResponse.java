/*
 * Parses a body that is a bare JSON array into TagEntity items through JsonUtils.parseList, and
 * getHotTags returns them.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.TagEntity;
import com.zaltatro.game.showguys.utils.JsonUtils;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HotTagsResponse extends ApiResponse {
	private ArrayList<TagEntity> hotTags;

	@Override
	protected void handleData(String json) throws JSONException {
		JSONArray jsonHotTags = new JSONArray(json);
		// Reflection errors from parseList are only printed, so hotTags keeps its prior value,
		// null on a new instance. A JSONException from the array constructor above still
		// propagates.
		try {
			hotTags = JsonUtils.parseList(TagEntity.class, jsonHotTags);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<TagEntity> getHotTags() {
		return hotTags;
	}

}
