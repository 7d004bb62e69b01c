/*
 * Parses a paged topic list. Total, Page and Step decide hasMore, and each object in List is
 * copied field by field into a TopicEntity.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.data.pojos.TopicEntity;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListResponse extends ApiResponse {

	private boolean hasMore = false;
	private ArrayList<TopicEntity> topics;

	@Override
	protected void handleData(String json) throws JSONException {
		JSONObject jsonData = new JSONObject(json);
		int total = jsonData.optInt("Total");
		int page = jsonData.optInt("Page");
		int step = jsonData.optInt("Step");
		// For example, page 1, step 20 and total 35 give 20 < 35, so true, while page 2 gives 40,
		// so false. Missing values all read as 0, which gives false.
		hasMore  = page * step < total;
		JSONArray jsonTopics = jsonData.optJSONArray("List");
		// topics stays null when List is missing, and entries that are not objects are skipped.
		if(jsonTopics != null){
			topics = new ArrayList<TopicEntity>();
			for(int i=0; i<jsonTopics.length(); i++){
				JSONObject jsonTopic = jsonTopics.optJSONObject(i);
				if(jsonTopic != null){
					TopicEntity topic = new TopicEntity();
					topic.topicId = jsonTopic.optInt("TopicId");
					topic.title = jsonTopic.optString("Title");
					topic.intro = jsonTopic.optString("TopicIntro");
					// The joinCount and TopicIntro keys from the body are stored in joinNum and
					// intro.
					topic.joinNum = jsonTopic.optInt("joinCount");
					topics.add(topic);
				}
			}
		}
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public ArrayList<TopicEntity> getTopics() {
		return topics;
	}
}
