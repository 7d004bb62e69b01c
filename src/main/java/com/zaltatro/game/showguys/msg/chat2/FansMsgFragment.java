/*
 * Fills a BaseMsgListFragment with follow notices: createPresenter pairs a FansListPresenter with
 * a FollowMsgModel, and createAdapter supplies FansAdapter for the rows. Each bound row keeps its
 * PushMsgEntity as a view tag, and the one adapter instance handles every row's click by reading
 * that tag and opening the sender's PersonalHomeFragment2 page.
 */
package com.zaltatro.game.showguys.msg.chat2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.msg.callback.MessageCallbacks;
import com.zaltatro.game.showguys.msg.model.FollowMsgModel;
import com.zaltatro.game.showguys.msg.presenter.FansListPresenter;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.push.PushMsgEntity;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;

/**
 * The "fans" notice list (contact -3): who followed the user, a page at a time; a row opens that
 * user's page.
 */
public class FansMsgFragment extends BaseMsgListFragment<PushMsgEntity> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("关注提醒");
        // The total comes from the user cached in UserSession preferences, not from the rows
        // loaded into the list, so the two can differ.
        playNumView.setText("共有" + UserSession.getPreferences().getUser().getFansNum() + "人关注了你");
    }

    @Override
    protected MessageCallbacks.CountCallback createPresenter() {
        return new FansListPresenter<PushMsgEntity>(this, new FollowMsgModel());
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return new FansAdapter(getContext());
    }

    /**
     * Left empty; nothing here stores the presenter passed in.
     */
    @Override
    public void setPresenter(MessageCallbacks.CountCallback presenter) {
    }

    /**
     * One adapter object is the click listener for every row; which row was tapped is known only
     * from the tag set in onBindViewHolder.
     */
    class FansAdapter extends BaseRecyclerAdapter<PushMsgEntity, FansHolder> implements View.OnClickListener {
        FansAdapter(Context context) {
            super(context);
        }

        @Override
        public FansHolder onCreateViewHolder(ViewGroup parent, int type) {
            FansHolder holder = new FansHolder(LayoutInflater.from(getContext2()).inflate(R.layout.sg_item_likemsg, parent, false));
            // The listener is attached once when the holder is made; binding only changes the tag,
            // so recycled holders need no new listener.
            holder.itemView.findViewById(R.id.sg_ll_likemsg).setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(FansHolder holder, int position) {
            PushMsgEntity fan = getItem(position);
            // The tag must go on the same view that has the click listener, because onClick reads
            // it from the clicked view.
            holder.itemView.findViewById(R.id.sg_ll_likemsg).setTag(R.id.sg_tag_cache, fan);
            // Resets the avatar first so a recycled row does not show the previous user's picture
            // while the new one loads.
            holder.avatarView.setImageResource(R.drawable.sg_img_avatar_default);
            ImageLoader.loadCircle(holder.avatarView, fan.getUserPic());
            holder.titleView.setText(fan.getUserName());
            holder.contentView.setText(fan.getContent());
            holder.timeView.setText(CommonUtils.formatChatTime(fan.getTimestamp()));
        }

        @Override
        public void onClick(View v) {
            PushMsgEntity fan = (PushMsgEntity) v.getTag(R.id.sg_tag_cache);
            // Opens the personal page for the fan's user id taken from the tagged entity.
            ActivityNavigator.startActivity(getContext2(), PersonalHomeFragment2.class,
                    PersonalHomeFragment2.newArguments(fan.getUserId(), 3));
        }
    }

    static class FansHolder extends BaseViewHolder {
        ImageView avatarView;
        TextView titleView;
        TextView contentView;
        TextView timeView;

        FansHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.sg_iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.sg_tv_msgtitle);
            contentView = (TextView) itemView.findViewById(R.id.sg_tv_content);
            timeView = (TextView) itemView.findViewById(R.id.sg_tv_msgtime);
            // The row layout is shared and contains a video-play area; fan rows hide it.
            itemView.findViewById(R.id.sg_fl_videoplay).setVisibility(View.GONE);
        }
    }
}
