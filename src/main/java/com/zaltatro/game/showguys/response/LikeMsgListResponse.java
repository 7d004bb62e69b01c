/*
 * Parses a page of like messages. Paging values, two minimum times and two target ids, are read
 * from the top-level object. Each object in "List" becomes a LikeMsgEntity carrying its text, its
 * like time, the liking User and the liked VideoEntity. The getters return these values after
 * handleData.
 */
package com.zaltatro.game.showguys.response;

import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.msg.entities.LikeMsgEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.showguys.framework.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeMsgListResponse extends ApiResponse{

	ArrayList<LikeMsgEntity> likeMsgs;
	private long minTimeTwo;
	private long toKugouIdTwo;
	private long minTime;
	private int step;
	private long toKugouId;
	public long getMinTime(){
		return minTime;
	}
	
	public long getToKugouId(){
		return toKugouId;
	}
	
	public long getMinTimeTwo(){
		return minTimeTwo;
	}
	
	public long getToKugouIdTwo(){
		return toKugouIdTwo;
	}
	
	public ArrayList<LikeMsgEntity> getLikeMsgs() {
		return likeMsgs;
	}

	
	@Override
	protected void handleData(String json) throws JSONException {
		// Only a body starting with "{" is parsed. Any other body leaves every field at its
		// default of 0 or null, and a null body throws NullPointerException here.
		if(json.startsWith("{")){
			JSONObject jData=new JSONObject(json);
			// optLong and optInt give 0 for missing keys.
			minTime = jData.optLong("minTime");
			minTimeTwo=  jData.optLong("minTimeTwo");
			toKugouId =  jData.optLong("toKugouId");
			toKugouIdTwo =  jData.optLong("toKugouIdTwo");
			step = jData.optInt("step");
			JSONArray listArr = jData.optJSONArray("List");
			if(listArr != null){
				for(int i=0; i<listArr.length(); i++){
					JSONObject jsonObject = listArr.optJSONObject(i);
					if(jsonObject != null){
						LikeMsgEntity likeMsgEntity = new LikeMsgEntity();
						likeMsgEntity.setTitle(jsonObject.optString("content"));
						likeMsgEntity.setLikeTime(jsonObject.optLong("likeMyTime"));
						JSONObject userObj = jsonObject.optJSONObject("userInfo");
						JSONObject videoObj = jsonObject.optJSONObject("likeVideoInfo");
						// A missing userInfo or likeVideoInfo leaves that part of the entity
						// unset, but the message is still added.
						if(userObj != null){
							likeMsgEntity.setUser(User.parseUser(userObj));
						}
						if(videoObj !=null){
							VideoEntity videoEntity = new VideoEntity();
							videoEntity.parseJson(videoObj);
							likeMsgEntity.setVideo(videoEntity);
						}
						// likeMsgs is created on the first object entry, so it stays null when
						// List is missing or holds no objects.
						if(likeMsgs==null){
							likeMsgs = new ArrayList<LikeMsgEntity>();
						}
						likeMsgs.add(likeMsgEntity);
					}
				}
				
			}
		}
	}
	

}
