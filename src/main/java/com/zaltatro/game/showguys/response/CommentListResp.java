/*
 * Turns the response data into a list of CommentEntity objects through JsonUtils.parseList. The
 * data may be an object holding the list under "List" or a bare JSON array.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.CommentEntity;
import com.zaltatro.game.showguys.utils.JsonUtils;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListResp extends ApiResponse {

    private ArrayList<CommentEntity> comments;

    @Override
    protected void handleData(String data) throws JSONException {
        JSONArray jsonCommends = null;
        // getJSONArray throws JSONException when the object has no "List" array, so comments is
        // not assigned in that case.
        if (data.startsWith("{")) {
            JSONObject obj = new JSONObject(data);
            if (obj != null) {
                jsonCommends = obj.getJSONArray("List");
            }
        } else {
            jsonCommends = new JSONArray(data);
        }

        // Reflection failures while creating entities are printed and leave comments at its
        // previous value, which is null on first use.
        try {
            comments = JsonUtils.parseList(CommentEntity.class, jsonCommends);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<CommentEntity> getComments() {
        return comments;
    }
}
