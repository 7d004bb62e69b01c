/*
 * Parses a response object whose "List" array becomes a list of the home package's VideoEntity,
 * not the class of that name in this package. JsonUtils.parseList builds the instances from the
 * array.
 */
package com.zaltatro.game.showguys.data.pojos;

import com.zaltatro.game.showguys.utils.JsonUtils;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListData extends ApiResponse {

    private ArrayList<com.zaltatro.game.showguys.home.entities.VideoEntity> videos;

    @Override
    protected void handleData(String data) throws JSONException {
        JSONObject root = new JSONObject(data);
        JSONArray jArray = root.optJSONArray("List");
        // A missing "List" leaves videos null, so callers of getVideos must handle null.
        if (jArray != null) {
            try {
                // The reflective instantiation errors are only printed, which also leaves videos
                // null.
                videos = JsonUtils.parseList(com.zaltatro.game.showguys.home.entities.VideoEntity.class, jArray);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<com.zaltatro.game.showguys.home.entities.VideoEntity> getVideos() {
        return videos;
    }
}
