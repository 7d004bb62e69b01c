/*
 * Binds UserBrief items to rows with an avatar, a name, an intro and, in default mode, the user's
 * getFrom text. Each row stores the user's getKugouId value as its tag. The adapter itself is the
 * click listener, and a tap on the row opens PersonalHomeFragment with the tapped view's tag under
 * "chatUserName". The owning fragment sets the mode field and binding reads it, so a mode change
 * shows only after the rows are re-bound.
 */
package com.zaltatro.game.showguys.search.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.personalHome.entity.UserBrief;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;

public class UserSearchAdapter extends BaseRecyclerAdapter<UserBrief, RecyclerView.ViewHolder> implements View.OnClickListener{

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((UserViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class UserViewHolder extends BaseViewHolder{
        ImageView avatar;
        TextView nickname;
        TextView signature;
        TextView content;
        View row;
        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView)itemView.findViewById(R.id.sg_search_user_avatar);
            nickname = (TextView)itemView.findViewById(R.id.sg_search_user_nickname);
            signature = (TextView)itemView.findViewById(R.id.sg_search_user_signature);
            content = (TextView)itemView.findViewById(R.id.sg_search_user_content);
            row = itemView.findViewById(R.id.sg_rl_useritem);
            // Set once when the holder is created; onClick reads the per-user data from the view's
            // tag, so a recycled holder needs no new listener.
            row.setOnClickListener(UserSearchAdapter.this);
        }
    }

    /**
     * Starts in default mode, so the first list shows the content line.
     */
    private int mode = 1;//搜索列表为0，首页为1

    public UserSearchAdapter(Context context) {
        super(context);
    }

    public UserViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sg_layout_search_user_item, parent, false);
        UserViewHolder songViewHolder = new UserViewHolder(view);
        return songViewHolder;
    }

    public void bindViewHolder(UserViewHolder holder, int position) {
        if(items != null){
            UserBrief user = items.get(position);
            ImageLoader.loadRounded2(holder.avatar, user.getAvatarUrl(), 10);
            holder.nickname.setText(user.getName());
            holder.signature.setText(user.getIntro());
            if(mode==1) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(user.getFrom());
            }else{
                holder.content.setVisibility(View.GONE);
            }
            // onClick unboxes this tag as a Long, so getKugouId must yield a long value.
            holder.itemView.setTag(user.getKugouId());
        }
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Only the row id is handled; any other view that shares this listener is ignored.
        switch(view.getId()){
            case R.id.sg_rl_useritem:
                Bundle b = new Bundle();
                // The cast throws ClassCastException if the tag is not a Long, and unboxing throws
                // on a null tag.
                b.putLong("chatUserName", (Long)view.getTag());
                ActivityNavigator.startActivity(getContext2(), PersonalHomeFragment.class, b);
                break;
        }
    }
}
