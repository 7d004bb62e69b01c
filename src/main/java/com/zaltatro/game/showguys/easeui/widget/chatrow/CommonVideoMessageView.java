/*
 * Shows a video the user shared from their own works, whose text body holds a VideoEntity's JSON.
 * inflateLayout aligns the row by the message's direction before inflating the shared video
 * layout, and findViews keeps the thumbnail and title views. Each bindData parses the current body
 * into a fresh VideoEntity and shows its title and thumbnail. A click opens SimpleVideoFragment
 * with that same entity.
 */
package com.zaltatro.game.showguys.easeui.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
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

/**
 * A video the user picked from their works: the body is the VideoEntity's JSON (toString). A click
 * plays it.
 */
public class CommonVideoMessageView extends BaseChatRow {
    /**
     * These view fields must stay without initializers: the base constructor fills them through
     * findViews, and an initializer would run afterwards and reset them to null.
     */
    private ImageView thumbView;
    private TextView titleView;
    private VideoEntity videoEntity;

    public CommonVideoMessageView(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        // The gravity follows the message given to the constructor, since setUpView later changes
        // the message but doesn't call inflateLayout again.
        setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        inflater.inflate(R.layout.ease_row_video, this);
    }

    @Override
    protected void findViews() {
        thumbView = (ImageView) findViewById(R.id.sg_iv_thumb);
        titleView = (TextView) findViewById(R.id.sg_tv_title);
    }

    @Override
    protected void bindData() {
        // A new entity on each bind keeps an earlier message's fields out of this row; if the body
        // isn't valid JSON, the catch keeps this unfilled entity, and both the row and the click
        // use it.
        videoEntity = new VideoEntity();
        try {
            videoEntity.parseJson(new JSONObject(((EMTextMessageBody) message.getBody()).getMessage()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        titleView.setText(videoEntity.getVideoTitle());
        // The thumbnail is requested at 170 by 221 dp, converted to pixels for the screen's
        // density.
        ImageLoader.loadThumbnail(thumbView, DensityUtil2.dpToPx(getContext(), 170.0F),
                DensityUtil2.dpToPx(getContext(), 221.0F), videoEntity.getVideoThumb());
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onItemClick() {
        ActivityNavigator.startActivity(getContext(), SimpleVideoFragment.class, SimpleVideoFragment.newArguments(videoEntity, 1));
    }
}
