/*
 * Holds a success flag, which starts false, and a code string. Callers set them through setSuccess
 * and setCode, and getCode2 returns the code stored by setCode.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

// 通用的返回状态的Response
public class StatusResponse extends ApiResponse {
	private boolean success = false;

	private String code2;

	public String getCode2() {
		return code2;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		success = jsonObject.optBoolean("");
	}

	public void setCode(String string) {
		this.code2 = string;
	}

}
