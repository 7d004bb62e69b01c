/*
 * Shows a service-chat notice about a video someone sent the user, built from the push JSON held
 * in a text body. bindData parses it into a PushMsgEntity, shows its title and rounded cover, and
 * keeps the entity for onItemClick. That method builds a VideoEntity from the entity's jump id and
 * image and opens SimpleVideoFragment. Unlike CommonVideoMessageView, the shared layout gets no
 * direction gravity.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.home.detail.SimpleVideoFragment;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.push.PushMsgEntity;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.util.DensityUtil2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service-chat notice that someone sent the user a video (push msgType 6): title and the video's
 * cover from the push JSON; a click plays the video.
 */
public class ReceivedVideoMessageView extends BaseChatRow {
    private ImageView thumbView;
    private TextView titleView;
    /**
     * Null after a body that failed to parse, which turns the click into a no-op.
     */
    private PushMsgEntity pushMsg;

    public ReceivedVideoMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.ease_row_video, this);
    }

    @Override
    protected void findViews() {
        thumbView = (ImageView) findViewById(R.id.sg_iv_thumb);
        titleView = (TextView) findViewById(R.id.sg_tv_title);
    }

    @Override
    protected void bindData() {
        try {
            pushMsg = PushMsgEntity.fromJson(new JSONObject(((EMTextMessageBody) message.getBody()).getMessage()));
            titleView.setText(pushMsg.getTitle());
            // The third argument is 9 dp converted to pixels for the screen's density.
            ImageLoader.loadRounded2(thumbView, pushMsg.getJumpVideoImg(), DensityUtil2.dpToPx(getContext(), 9.0F));
        } catch (JSONException e) {
            e.printStackTrace();
            // A row can be bound again to another message through setUpView, so the title, image
            // and click target are cleared here rather than left from the previous message.
            pushMsg = null;
            titleView.setText(null);
            thumbView.setImageDrawable(null);
        }
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onItemClick() {
        if (pushMsg != null) {
            // Only the id and the cover go to the player; this entity carries no title.
            VideoEntity videoEntity = new VideoEntity();
            videoEntity.setVideoId(pushMsg.getJumpVideoId());
            videoEntity.setVideoThumb(pushMsg.getJumpVideoImg());
            ActivityNavigator.startActivity(getContext(), SimpleVideoFragment.class, SimpleVideoFragment.newArguments(videoEntity, 1));
        }
    }
}
