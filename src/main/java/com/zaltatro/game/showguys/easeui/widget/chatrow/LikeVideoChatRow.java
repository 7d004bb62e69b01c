/*
 * Renders a "liked video" notice from a JSON text body parsed into a PushMsgEntity, showing its
 * title and a rounded thumbnail. Tapping opens the video detail page when the entity's jump type
 * is 18. bindData writes pushMsg and onItemClick reads it.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.home.detail.VideoDetailFragment2;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.push.PushMsgEntity;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.util.DensityUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeVideoChatRow extends BaseChatRow {
	
	EMTextMessageBody textBody;
	PushMsgEntity pushMsg;
	
	TextView titleView;
	ImageView thumbView;

	public LikeVideoChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void inflateLayout() {
		// One layout serves both sent and received messages, unlike the other rows.
		inflater.inflate(R.layout.ease_row_like_video, this);
	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.sg_tv_title);
		thumbView = (ImageView) findViewById(R.id.sg_iv_thumb);
	}

	@Override
	protected void refresh() {
	}

	@Override
	protected void bindData() {
		textBody = (EMTextMessageBody) message.getBody();
		String msg = textBody.getMessage();
		
		// A parse failure or a null entity leaves the title and thumbnail as laid out. A parse
		// failure clears pushMsg.
		if(msg != null){
			try {
				JSONObject jsonObject = new JSONObject(msg);
				pushMsg = PushMsgEntity.fromJson(jsonObject);
				if(pushMsg != null){
					titleView.setText(pushMsg.getTitle());
					// The thumbnail's corner radius is 9 dp, converted to pixels.
					ImageLoader.loadRounded2(thumbView, pushMsg.getJumpVideoImg(),  DensityUtil2.dpToPx(getContext(), 9.0F));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pushMsg = null;
			}
		}
		
	}
	
	@Override
	protected void onItemClick() {
		if(pushMsg != null){
			// Any jump type other than 18 makes the tap do nothing.
			if(pushMsg.getJumpType() == 18){
				VideoEntity videoEntity = new VideoEntity();
				videoEntity.setVideoId(pushMsg.getJumpVideoId());
				videoEntity.setVideoThumb(pushMsg.getJumpVideoImg());
				ActivityNavigator.startActivity(getContext(), VideoDetailFragment2.class, VideoDetailFragment2.newArguments(videoEntity, 1, 2));
			}
		}
		
	}


}
