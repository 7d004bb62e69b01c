/*
 * Parses the JSON body as one object into a new SongDownloadInfoEntity through its parseJson, and
 * getDownloadInfo returns it.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.SongDownloadInfoEntity;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SongDownloadInfoResponse extends ApiResponse {

	private SongDownloadInfoEntity downloadInfo;
	
	@Override
	protected void handleData(String json) throws JSONException {
		// A body that is not a JSON object throws JSONException before any entity is created.
		JSONObject jsonInfo = new JSONObject(json);
		downloadInfo = new SongDownloadInfoEntity();
		downloadInfo.parseJson(jsonInfo);
	}
	
	public SongDownloadInfoEntity getDownloadInfo() {
		return downloadInfo;
	}
}
