/*
 * Parses a JSON object from the response data into a new ChorusEntity, replacing any earlier one.
 * getChorus returns null before handleData has run.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.ChorusEntity;
import com.zaltatro.showguys.framework.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ChorusResp extends ApiResponse {

    private ChorusEntity chorus;

    @Override
    protected void handleData(String data) throws JSONException {
        JSONObject jsonChorus = new JSONObject(data);
        chorus = new ChorusEntity();
        chorus.parseJson(jsonChorus);
    }

    public ChorusEntity getChorus() {
        return chorus;
    }
}
