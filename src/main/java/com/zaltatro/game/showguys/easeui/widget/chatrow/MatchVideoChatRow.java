/*
 * Shows a match-video card with a poster's name, gender icon, age, location, video thumbnail and
 * title line. The card is first filled from the JSON text body, then overridden by video data
 * fetched from the server. The constructor reads UserId from the body and starts loadUserInfo. Its
 * success callback stores userInfo and posts bindData, so the card is bound again once the fetch
 * returns. onItemClick uses the merged fields left by the latest bind.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.VideoResp;
import com.zaltatro.game.showguys.home.detail.SimpleVideoFragment;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.DensityUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchVideoChatRow extends BaseChatRow {

	private EMTextMessageBody messageBody;

	ImageView thumbView;
	String thumbUrl;
	
	String nickName;
	int sex;
	String birthday;
	String province;
	String city;
	String videoTitle;
	long mentionTime;

	String songName;
	int videoId;
	String videoHash;
	
	long userId;

	boolean userLoaded = false;
	
	View locationLayout;
	ImageView avatarView;
	ImageView genderView;
	TextView nameView;
	TextView ageView;
	TextView locationView;
	TextView titleView;
	
	/**
	 * Video fetched for userId, null until the request succeeds. Once set, its thumbnail, id,
	 * hash, song name and title override the message's values on every bind.
	 */
	VideoEntity userInfo;
	
	public MatchVideoChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		
	    if (message != null) {
            messageBody = (EMTextMessageBody) message.getBody();
            String msg = messageBody.getMessage();
			try {
				JSONObject jsonObject = new JSONObject(msg);
				// optLong gives 0 when UserId is absent, and the fetch is then issued for id 0.
				userId = jsonObject.optLong("UserId");
				loadUserInfo(userId);
			} catch (JSONException e1) {
				// A body that is not valid JSON starts no fetch, so the card shows only what
				// bindData can take from the message.
				e1.printStackTrace();
			}
        }
		
		
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? 
				R.layout.ease_row_received_match_video : R.layout.ease_row_sent_match_video, this);
	}
	
	private void loadUserInfo(long userid){
		ShowGuysApi.getUserMatchingVideo(userid, new ResponseCallback<VideoResp>() {

			@Override
			public void onSuccess(VideoResp response) {
				userInfo = response.getVideo();
				if(userInfo != null){
					// post queues the rebind on this view's message queue, so it runs on the UI
					// thread whichever thread calls onSuccess.
					post(new Runnable() {
						
						@Override
						public void run() {
							// bindData reparses the message and then takes thumbUrl, videoId,
							// videoHash, songName and videoTitle from the fetched video.
							bindData();
						}
					});
				}
			}

			@Override
			public void onError(int networkCode) {
				ToastUtils.show("获取用户信息失败");
			}
		});
	}

	@Override
	protected void findViews() {
		thumbView = (ImageView) findViewById(R.id.sg_iv_thumb);
		
		avatarView = (ImageView) findViewById(R.id.iv_userhead);
		nameView = (TextView) findViewById(R.id.sg_tv_username);
		ageView = (TextView) findViewById(R.id.sg_tv_age);
		locationView = (TextView) findViewById(R.id.sg_tv_location);
		titleView = (TextView) findViewById(R.id.sg_tv_title);
		genderView = (ImageView) findViewById(R.id.sg_iv_gender);
		locationLayout = findViewById(R.id.sg_ll_location);
		
	}
	
	
	
	@Override
	protected void refresh() {
	}

	@Override
	protected void bindData() {
        if(message != null){
			messageBody = (EMTextMessageBody) message.getBody();
			String msg = messageBody.getMessage();
			try {
				JSONObject jsonObject = new JSONObject(msg);
				thumbUrl = jsonObject.optString("VideoImgUrl");
				nickName = jsonObject.optString("NickName");
				sex = jsonObject.optInt("Sex");
				birthday = jsonObject.optString("Birthday");
				province = jsonObject.optString("Province");
				city = jsonObject.optString("City");
				userId = jsonObject.optLong("UserId");
				videoTitle = jsonObject.optString("VideoTitle");
				mentionTime = jsonObject.optLong("mentionTime");
				songName = jsonObject.optString("VideoSongName");
				videoId = jsonObject.optInt("VideoId");
				videoHash = jsonObject.optString("VideoHash");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
        }
		
		if(userInfo != null){
			thumbUrl = userInfo.getVideoThumb();
			videoId = userInfo.getVideoId();
			videoHash = userInfo.getVideoHash();
			// The fetched song file name replaces the message's VideoSongName.
			songName = userInfo.getSongFileName();
			videoTitle = userInfo.getVideoTitle();
		}
		if(!TextUtils.isEmpty(thumbUrl)){
			ImageLoader.loadThumbnail(thumbView, DensityUtil2.dpToPx(getContext(), 170.0F),  DensityUtil2.dpToPx(getContext(), 221.0F), thumbUrl);
		}
		nameView.setText(nickName);
		// Sex 1 selects the male icon. Any other value, including 0 from a missing key, shows the
		// female icon.
		if(sex == 1){
			genderView.setImageResource(R.drawable.sg_img_msgmale);
		}else{
			genderView.setImageResource(R.drawable.sg_img_msgfemale);
		}
		// Age comes from CommonUtils.calculateAge applied to the raw birthday string, with a fixed
		// suffix appended.
		ageView.setText( CommonUtils.calculateAge(birthday) + "岁");
		// The location row is hidden only when both parts are empty. Otherwise province and city
		// are joined with no separator, so "A" and "B" display as "AB".
		if(TextUtils.isEmpty(province) && TextUtils.isEmpty(city)){
			locationLayout.setVisibility(View.GONE);
		}else{
			locationLayout.setVisibility(View.VISIBLE);
			locationView.setText(province+city);
		}
		
		// The title is a fixed prefix, followed by the song name in book-title brackets when one
		// is known.
		String songText = "大家聊一聊";
		if(!TextUtils.isEmpty(songName)){
			songText = songText + "《"+ songName +"》";
		}
		titleView.setText(songText);
		
	}	
	
	@Override
	protected void onItemClick() {
		// Only messages whose boolean attribute is_match_video is true open the video, and the
		// attribute defaults to false. Taps on all other messages are ignored.
		if(message.getBooleanAttribute("is_match_video", false)){
			VideoEntity videoEntity = new VideoEntity();
			videoEntity.setVideoId(videoId);
			videoEntity.setVideoThumb(thumbUrl);
			videoEntity.setUserNickName(nickName);
			videoEntity.setVideoHash(videoHash);
			videoEntity.setSongFileName(songName);
			ActivityNavigator.startActivity(getContext(), SimpleVideoFragment.class, SimpleVideoFragment.newArguments(videoEntity,2));
		}
		
	}



}
