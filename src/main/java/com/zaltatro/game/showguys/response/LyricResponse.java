/*
 * Parses lyric JSON into a LyricEntity that is tied to the file hash given at construction.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.LyricEntity;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricResponse<T> extends ApiResponse {
	
	private String fileHash;

	private LyricEntity lyric;
	
	public LyricResponse(String fileHash){
		this.fileHash = fileHash;
	}
	
	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonLyric = new JSONObject(json);
		// The entity is built with the stored hash before parseJson fills it, so each response is
		// bound to one hash for its whole lifetime.
		lyric = new LyricEntity(fileHash);
		lyric.parseJson(jsonLyric);
	}
	
	public LyricEntity getLyric() {
		return lyric;
	}
}
