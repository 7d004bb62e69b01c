/*
 * Parses a body that is a bare JSON array into HotKeyWordEntity items through JsonUtils.parseList,
 * and getHotKeyWords returns them.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.HotKeyWordEntity;
import com.zaltatro.game.showguys.utils.JsonUtils;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HotKeyWordsResponse extends ApiResponse {
	private ArrayList<HotKeyWordEntity> hotKeyWords;

	@Override
	protected void handleData(String json) throws JSONException {
		JSONArray jsonKeyWordArr = new JSONArray(json);
		// If parseList throws IllegalAccessException or InstantiationException, the trace is
		// printed and hotKeyWords keeps its previous value, which is null on a new instance. A
		// JSONException from building the array still reaches the caller.
		try {
			hotKeyWords = JsonUtils.parseList(HotKeyWordEntity.class,
					jsonKeyWordArr);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<HotKeyWordEntity> getHotKeyWords() {
		return hotKeyWords;
	}
}
