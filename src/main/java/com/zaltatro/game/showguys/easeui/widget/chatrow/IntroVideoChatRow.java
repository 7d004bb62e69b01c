/*
 * Shows a shared-video card whose message text is JSON holding a title, a thumbnail URL and a
 * hash, and opens a simple video page when tapped. bindData parses the body into videoJson and
 * fills the views from it, and onItemClick builds a VideoEntity from the same parsed fields.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.home.detail.SimpleVideoFragment;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.util.DensityUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroVideoChatRow extends BaseChatRow{
	
	
	ImageView thumbView;
	TextView titleView;
	
	/**
	 * Parsed body shared by bindData and onItemClick. It is null after a failed parse, which
	 * disables taps.
	 */
	JSONObject videoJson;
	
	public IntroVideoChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}
	
	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? 
				R.layout.ease_row_received_introvideo : R.layout.ease_row_sent_introvideo, this);
	}
	

	@Override
	protected void findViews() {
		thumbView = (ImageView) findViewById(R.id.sg_iv_introvideo_thumb);
		titleView = (TextView) findViewById(R.id.sg_tv_introvideo_title);
	}

	/**
	 * Intentionally a no-op for this row, so a refresh does not redraw the list.
	 */
	@Override
	protected void refresh() {
		
	}

	@Override
	protected void bindData() {
		
		if(message != null){
			EMTextMessageBody msgBody = (EMTextMessageBody) message.getBody();
			String msg = msgBody.getMessage();
			// If the body is not valid JSON, videoJson is cleared, and the views keep their
			// layout defaults.
			try {
				videoJson = new JSONObject(msg);
		
			} catch (JSONException e) {
				e.printStackTrace();
				videoJson = null;
			}
		}
		
		if(videoJson != null){
			String videotitle = videoJson.optString("videotitle");
			String videothumb = videoJson.optString("videothumb");
			
			// An empty thumbnail URL or title leaves that view unchanged rather than cleared. The
			// image is requested at 170 by 221 dp, converted to pixels.
			if(!TextUtils.isEmpty(videothumb)){
				ImageLoader.loadThumbnail(thumbView, DensityUtil2.dpToPx(getContext(), 170.0F), DensityUtil2.dpToPx(getContext(), 221.0F), videothumb);
			}
			
			if(!TextUtils.isEmpty(videotitle)){
				titleView.setText(videotitle);
			}
			
		}
		
	}

	@Override
	protected void onItemClick() {
		// optString gives an empty string for absent keys, so a body lacking "videohash" still
		// opens the page, just with an empty hash.
		if(videoJson != null){
			String videotitle = videoJson.optString("videotitle");
			String videothumb = videoJson.optString("videothumb");
			String videoHash = videoJson.optString("videohash");
			
			VideoEntity videoEntity = new VideoEntity();
			videoEntity.setVideoHash(videoHash);
			videoEntity.setVideoThumb(videothumb);
			videoEntity.setVideoTitle(videotitle);
			
			ActivityNavigator.startActivity(getContext(), SimpleVideoFragment.class, SimpleVideoFragment.newArguments(videoEntity,1));
		}
	}

}
