/*
 * Binds a list of User entries to follow-list rows and opens a user's personal home page when a
 * row is tapped. Each row shows nickname, gender icon, age, location, latest video title,
 * last-active time, avatar and a match badge. The adapter is the single click listener for every
 * row, and the view holder registers it once. Binding stores the current User as the row's tag,
 * and onClick reads that tag back. Because rows are recycled, the tag is rewritten on every bind
 * so that a click always refers to the user last shown.
 */
package com.zaltatro.game.showguys.personalHome.lists;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.CircleImageView;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;

/**
 * 我的关注列表适配器
 */
public class ConcernAdapter extends BaseRecyclerAdapter<User,ConcernAdapter.FollowViewHolder> implements View.OnClickListener{
    /**
     * Only changes the "sourse" value sent on click: 2 passes 2, and any other value passes 0.
     */
    private int listType = 0;//列表类型
    public ConcernAdapter(Context context,int listType) {
        super(context);
        this.listType = listType;
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.sg_layout_follow_list_item, parent, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {
        if(items!=null) {
            // position comes from RecyclerView, so it is within the item count whenever items is
            // non-null.
            User info = items.get(position);
            holder.nicknameView.setText(info.getNickName());
            holder.videoTitleView.setText(info.getVideoTitle());
            // A sex value of 0 picks the female card image; any other value shows the male one.
            holder.genderView.setImageResource(info.getSex()==0?R.drawable.sg_img_card_female:R.drawable.sg_img_card_male);
            String age = CommonUtils.calculateAge(info.getBirthday());
            holder.ageView.setText(age+"岁");
            // The location row is shown only when both parts are non-empty, and they are joined
            // with no separator, e.g. "广东" + "深圳" gives "广东深圳".
            if(!TextUtils.isEmpty(info.getProvince())&&!TextUtils.isEmpty(info.getCity())) {
                holder.locationLayout.setVisibility(View.VISIBLE);
                holder.areaView.setText(info.getProvince()+info.getCity());
            }else {
                holder.locationLayout.setVisibility(View.GONE);
            }
            // This replaces the title set above: a non-empty title is shown, and otherwise the
            // song name is used.
            if (!TextUtils.isEmpty(info.getVideoTitle())) {
                holder.videoTitleView.setText("最新视频《"+info.getVideoTitle()+"》");
            } else {
                holder.videoTitleView.setText("最新视频《"+info.getVideoSongName()+"》");
            }
            holder.activeTimeView.setText(CommonUtils.formatTimeAgo(info.getLastActiveTime())+"活跃");
            ImageLoader.loadSimple(holder.headView,info.getHeadUrl());
            //配对成功图标
            if(info.getMatchState()==2){
                // Only a match state of 2 shows the badge; the else branch hides it so a recycled
                // row never keeps a badge from another user.
                holder.matchSuccessView.setVisibility(View.VISIBLE);
            }else {
                holder.matchSuccessView.setVisibility(View.GONE);
            }
            // onClick casts this tag back to User, so it must be set on every bind.
            holder.itemLayout.setTag(info);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sg_ll_followitem:
                User user = (User)v.getTag();
                Bundle bundle = new Bundle();
                bundle.putLong("guestId", user.getUserId());
                // For example, a listType of 2 sends source 2, while 0 or 1 sends source 0.
                if(listType==2) {
                    bundle.putInt("sourse", 2);
                }else{
                    bundle.putInt("sourse", 0);
                }
                // Request code 18 lets the caller recognise the result from the opened page.
                ActivityNavigator.startActivityForResult(context, PersonalHomeFragment2.class, bundle,18);
                break;
        }
    }

    class FollowViewHolder extends BaseViewHolder {
        TextView nicknameView;
        TextView videoTitleView;
        TextView ageView;
        TextView activeTimeView;
        TextView areaView;
        TextView matchSuccessView;
        CircleImageView headView;
        /** 互相关注  **/
        ImageView eachFollowView;
        /**  性别   **/
        ImageView genderView;
        /** 地区   **/
        LinearLayout locationLayout;
        View itemLayout;
        public FollowViewHolder(View itemView) {
            super(itemView);
            nicknameView = (TextView)itemView.findViewById(R.id.sg_follow_tv_nickname);
            videoTitleView = (TextView) itemView.findViewById(R.id.sg_follow_tv_video_title);
            ageView = (TextView) itemView.findViewById(R.id.sg_tv_follow_age);
            activeTimeView = (TextView) itemView.findViewById(R.id.sg_follow_tv_activetime);
            areaView = (TextView) itemView.findViewById(R.id.sg_tv_follow_area);
            matchSuccessView = (TextView) itemView.findViewById(R.id.sg_tv_match_success);
            headView = (CircleImageView) itemView.findViewById(R.id.sg_follow_iv_head);
            eachFollowView = (ImageView) itemView.findViewById(R.id.sg_iv_each_follow);
            genderView = (ImageView) itemView.findViewById(R.id.sg_iv_follow_gender);
            locationLayout = (LinearLayout) itemView.findViewById(R.id.sg_ll_follow_location);
            itemLayout = itemView.findViewById(R.id.sg_ll_followitem);
            // The listener is attached once per holder, and the tag tells clicks apart.
            itemLayout.setOnClickListener(ConcernAdapter.this);
        }
    }
}
