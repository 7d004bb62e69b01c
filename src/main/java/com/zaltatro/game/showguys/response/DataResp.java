/*
 * Parses a JSON object from the response data into a new DataEntity. The field shares the
 * parameter's name, so this. is needed to reach it.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.DataEntity;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DataResp extends ApiResponse {

    private DataEntity data;

    @Override
    protected void handleData(String data) throws JSONException {
        JSONObject jsonData = new JSONObject(data);
        this.data = new DataEntity();
        this.data.parseJson(jsonData);
    }
}
