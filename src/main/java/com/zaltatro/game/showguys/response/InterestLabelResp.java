/*
 * Collects the "interestLabelName" of each object in a JSON array into a list of strings. Array
 * order is kept, and repeated calls append to the same list.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InterestLabelResp extends ApiResponse {
    ArrayList<String> labels = new ArrayList<String>();

    @Override
    protected void handleData(String data) throws JSONException {
        JSONArray jsonData = new JSONArray(data);
        String label;
        if (jsonData.length() > 0) {
            for (int i = 0; i < jsonData.length(); i++) {
                // A missing name is added as the empty string rather than skipped.
                label = jsonData.optJSONObject(i).optString("interestLabelName");
                labels.add(label);
            }
        }
    }

    public ArrayList<String> getLabels() {
        return labels;
    }
}
