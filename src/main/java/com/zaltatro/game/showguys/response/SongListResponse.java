/*
 * Parses one page of songs. Total, Page and Step drive hasMore, and the List array becomes
 * SongEntity items through JsonUtils.parseList.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.SongEntity;
import com.zaltatro.game.showguys.utils.JsonUtils;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListResponse extends ApiResponse {

	private  int total;
	private int page;
	private int step;
	private ArrayList<SongEntity> songs;
	
	
	public ArrayList<SongEntity> getSongs() {
		return songs;
	}
	
	/**
	 * True while items remain past this page. For example, total 45, page 2 and step 20 give
	 * 45-40=5, so true, while page 3 gives -15, so false. All three values default to 0 when
	 * absent, which gives false.
	 */
	public boolean hasMore() {
		return total - page * step > 0;
	}

	public int getTotal(){
		return total;
	}

	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonList = new JSONObject(json);
		total = jsonList.optInt("Total");
		page = jsonList.optInt("Page");
		step = jsonList.optInt("Step");
		JSONArray songsArr = jsonList.optJSONArray("List");
		// Reflection errors from parseList are only printed, leaving songs at its prior value.
		try {
			songs = JsonUtils.parseList(SongEntity.class,songsArr);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	

}
