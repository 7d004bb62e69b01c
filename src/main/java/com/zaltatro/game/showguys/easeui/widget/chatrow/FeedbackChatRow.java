/*
 * Renders a chat message whose text body is a JSON object as a title plus an action button, and
 * turns a tap on either the row or the button into navigation. bindData parses the body into
 * jsonData, and performJump later reads that field, so a jump acts on whatever bindData last
 * parsed. updateStatus shows delivery state for outgoing rows. For incoming one-to-one rows not
 * yet acked, it sends a read receipt as soon as the row is bound.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.ui.FeedbackFragment;
import com.zaltatro.game.showguys.home.detail.VideoDetailFragment2;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.easeui.utils.SpannableUtils;
import com.zaltatro.showguys.framework.widget.PressViews.PressTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackChatRow extends BaseChatRow implements View.OnClickListener{
	/**
	 * Parsed message body shared by bindData and performJump. It is null when the body is not
	 * valid JSON, which turns every tap into a no-op.
	 */
	JSONObject jsonData;
	
	PressTextView buttonView;
	private TextView contentView;

	public FeedbackChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
				    R.layout.ease_row_received_feedback : R.layout.ease_row_sent_feedback, this);
	}

	@Override
	protected void findViews() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
		buttonView = (PressTextView) findViewById(R.id.sg_tv_btn);
		buttonView.setInterceptTouchEvent(false);
		buttonView.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
		try {
			// A parse failure clears jsonData and shows the raw text as the title. The button
			// keeps its earlier text.
			jsonData = new JSONObject(txtBody.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			jsonData = null;
			contentView.setText(txtBody.getMessage());
		}
		if(jsonData != null){
			// optString returns an empty string when "title" is absent, so a body without it shows
			// empty text instead of throwing.
			Spannable span = SpannableUtils.buildSpannable(context, jsonData.optString("title"));
			contentView.setText(span, TextView.BufferType.SPANNABLE);
			String btntext =  jsonData.optString("btntext");
			// An absent or empty "btntext" falls back to the fixed default label. For example,
			// {"title":"x"} gets the default button text.
			if(!TextUtils.isEmpty(btntext)){
				buttonView.setText(btntext);
			} else {
				buttonView.setText("立即查看");
			}
		}
		updateStatus();
		
	}
	
	protected void updateStatus(){
		// For sent messages, each delivery state maps to spinner and status-icon visibility.
		// CREATE and FAIL show the status icon, INPROGRESS shows the spinner, and SUCCESS hides
		// both.
		if(message.direct() == EMMessage.Direct.SEND){
			resetProgress();
			switch (message.status()) {
			case CREATE:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.GONE);
				break;
			case FAIL:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				statusView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} else {
			// Incoming rows ack the message as read at bind time, but only for one-to-one chats
			// not already acked. isAcked stops repeat binds from acking again, and an SDK failure
			// is printed and ignored.
			if(!message.isAcked()){
				if(message.getChatType() == EMMessage.ChatType.Chat){
					try {
						EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
					} catch (HyphenateException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void refresh() {
        // Redraws the whole list through the adapter rather than just this row.
        adapter.notifyDataSetChanged();
    }

	@Override
	protected void onItemClick() {
		performJump();
	}

	@Override
	public void onClick(View view) {
		performJump();
	}
	
	/**
	 * Dispatches on jumpdata.jumpType: 18 opens the video detail page, 19 a personal home page, 20
	 * the song-picking page and 21 the feedback page. Any other value, a missing "jumpdata" object
	 * or a null jsonData does nothing.
	 */
	private void performJump(){
		if(jsonData != null){
			JSONObject jumpData = jsonData.optJSONObject("jumpdata");
			if(jumpData != null){
				int jumpType = jumpData.optInt("jumpType");  //"jumpType":"18" 为跳转到视频详情页
		        // Missing keys read as 0 for numbers and as an empty string for text. A jump
		        // therefore still goes ahead with those defaults.
		        int VideoId = jumpData.optInt("VideoId");
		        String VideoImgUrl = jumpData.optString("VideoImgUrl");
		        long kugouId = jumpData.optLong("kugouId");  //个人主页
		        if(jumpType == 18){
		        	VideoEntity videoEntity = new VideoEntity();
		        	videoEntity.setVideoId(VideoId);
		        	videoEntity.setVideoThumb(VideoImgUrl);
		        	ActivityNavigator.startActivity(getContext(), VideoDetailFragment2.class, VideoDetailFragment2.newArguments(videoEntity, 1, 2));
		        }else if(jumpType == 19){
		        	ActivityNavigator.startActivity(getContext(), PersonalHomeFragment2.class, PersonalHomeFragment2.newArguments(kugouId,3));
		        }else if(jumpType == 20){
		        	ActivityNavigator.openPickSongPage(getContext());
		        }else if(jumpType == 21){
		        	ActivityNavigator.startActivity(getContext(), FeedbackFragment.class);
		        }
		        
			}
		}
		
	}

}
