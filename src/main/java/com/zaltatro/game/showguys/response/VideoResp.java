/*
 * Produces a single VideoEntity from the response, accepting either one JSON object or a JSON
 * array. For an object the entity is filled directly with parseJson. For an array,
 * JsonUtils.parseList builds all the entities and only the first is kept.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.utils.JsonUtils;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoResp extends ApiResponse {

    private VideoEntity video;

    @Override
    protected void handleData(String data) throws JSONException {
        if (data.startsWith("{")) {
            JSONObject jsonData = new JSONObject(data);
            VideoEntity videoEntity = new VideoEntity();
            videoEntity.parseJson(jsonData);
            this.video = videoEntity;
        } else {
            // Throws JSONException when the text is not a JSON array either. An empty array or a
            // reflection failure leaves video at its earlier value, which is null on a fresh
            // instance.
            JSONArray jsonArray = new JSONArray(data);
            try {
                ArrayList<VideoEntity> videoEntities = JsonUtils.parseList(VideoEntity.class, jsonArray);
                if (videoEntities != null && videoEntities.size() > 0) {
                    this.video = videoEntities.get(0);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public VideoEntity getVideo() {
        return video;
    }
}
