/*
 * Shows the signed-in user's "like" notifications as a list inside the shared message-list screen.
 * The fragment gives its base class a LikeListPresenter backed by a LikeMsgModel and a
 * LikeMsgAdapter. The adapter binds each LikeMsgEntity into a LikeMsgHolder and sends row taps to
 * the liker's personal home page. It also keeps the last inflated row so it can report the total
 * list height.
 */
package com.zaltatro.game.showguys.msg.chat2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.msg.contract.MsgContract;
import com.zaltatro.game.showguys.msg.entities.LikeMsgEntity;
import com.zaltatro.game.showguys.msg.model.LikeMsgModel;
import com.zaltatro.game.showguys.msg.presenter.LikeListPresenter;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.fragment.PersonalHomeFragment2;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.widget.CircleImageView;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;
import com.zaltatro.showguys.framework.widget.irecyclerview.RecyclerItemCallback;

public class LikeMsgFragment extends BaseMsgListFragment
{

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		getTitleView().setText("喜欢提醒");
		// The count comes from the user cached in UserSession preferences, not from the list
		// loaded here; playNumView is inherited from the base fragment.
		playNumView.setText("共有" + UserSession.getPreferences().getUser().getBeLikeNum() + "人喜欢了你");
	}

	@Override protected MsgContract.CountCallback createPresenter()
	{
		// The presenter receives this fragment and a new LikeMsgModel.
		return new LikeListPresenter<>(this, new LikeMsgModel());
	}

	@Override protected BaseRecyclerAdapter createAdapter()
	{
		return new LikeMsgAdapter(getContext());
	}

	@Override public void setPresenter(Object presenter)
	{

	}

	class LikeMsgAdapter extends BaseRecyclerAdapter implements View.OnClickListener, RecyclerItemCallback
	{
		/**
		 * The most recently inflated row view, replaced on every createHolder call; once set,
		 * getItemHeight measures against it instead of inflating a template.
		 */
		private View itemView;

		public LikeMsgAdapter(Context ctx)
		{
			super(ctx);
		}

		@Override public int getHeaderCount()
		{
			return 0;
		}

		@Override public int getItemHeight()
		{
			// Total height is one row's height times getItemCount, which assumes all rows are the
			// same height; for example, a 72px row with 5 items gives 360.
			int height = 0;
			if (null == itemView)
			{
				// no item inflated yet: measure a template item at the list's width
				View myView = LayoutInflater.from(getContext2()).inflate(R.layout.sg_item_likemsg, null);
				// Width is fixed to the list's measured width and height is left unspecified, so
				// wrapping text reports its natural height.
				myView.measure(View.MeasureSpec.makeMeasureSpec(LikeMsgFragment.this.recyclerView.getMeasuredWidth(),
						View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				height = myView.getMeasuredHeight() * getItemCount();
			}
			else
			{
				// This relies on the stored row having been measured by a layout pass; before
				// that, Android reports 0 and the total becomes 0.
				height = itemView.getMeasuredHeight() * getItemCount();
			}
			return height;
		}

		public LikeMsgHolder createHolder(ViewGroup parent, int type)
		{
			itemView = LayoutInflater.from(getContext2()).inflate(R.layout.sg_item_likemsg, parent, false);
			LikeMsgHolder holder = new LikeMsgHolder(itemView);
			// Only likeLayout listens for clicks, so onClick sees taps only through that view's
			// id.
			holder.likeLayout.setOnClickListener(this);
			return holder;
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
		{
			return createHolder(parent, type);
		}

		public void bindItem(LikeMsgHolder holder, int position)
		{
			LikeMsgEntity likeMsgEntity = (LikeMsgEntity) getItem(position);
			// Tagging the clickable layout with the entity lets onClick find the tapped row's data
			// without tracking adapter positions.
			holder.likeLayout.setTag(R.id.sg_tag_cache, likeMsgEntity);
			User user = likeMsgEntity.getUser();
			// Holders are recycled, so every view is reset first; without this, a row lacking a
			// user, name, title or video would show the previous row's avatar, text or thumbnail.
			holder.avatarView.setImageResource(R.drawable.sg_img_avatar_default);
			holder.titleView.setText("");
			holder.contentView.setText("");
			holder.thumbView.setImageDrawable(null);
			if (null != user)
			{
				if (!TextUtils.isEmpty(user.getHeadUrl()))
				{
					ImageLoader.loadCircle(holder.avatarView, user.getHeadUrl());
				}
				if (!TextUtils.isEmpty(user.getNickName()))
				{
					holder.titleView.setText(user.getNickName());
				}
			}
			if (!TextUtils.isEmpty(likeMsgEntity.getTitle()))
			{
				holder.contentView.setText(likeMsgEntity.getTitle());
			}
			holder.timeView.setText(CommonUtils.formatChatTime(likeMsgEntity.getLikeTime()));
			VideoEntity videoEntity = likeMsgEntity.getVideo();
			if (null != videoEntity)
			{
				// The thumbnail is requested at 60dp square, converted to pixels for the screen's
				// density.
				ImageLoader.loadThumbnail(holder.thumbView, DensityUtil2.dpToPx(getContext2(), 60.0F),
						DensityUtil2.dpToPx(getContext2(), 60.0F), videoEntity.getVideoThumb());
			}
		}

		@SuppressWarnings("unchecked") @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
				int position)
		{
			bindItem((LikeMsgHolder) viewHolder, position);
		}

		@Override public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.sg_ll_likemsg:
				// The tag is checked for null before the cast, and rows without a user ignore the
				// tap.
				Object obj = v.getTag(R.id.sg_tag_cache);
				if (null != obj)
				{
					LikeMsgEntity likeMsgEntity = (LikeMsgEntity) obj;
					if (null != likeMsgEntity.getUser())
					{
						// Opens the liker's personal home page using their user id.
						ActivityNavigator.startActivity(getContext2(), PersonalHomeFragment2.class,
								PersonalHomeFragment2.newArguments(likeMsgEntity.getUser().getUserId(), 3));
					}
				}
				break;
			}
		}
	}

	/**
	 * Looks up each row's child views once so bindItem can fill them without repeated findViewById
	 * calls.
	 */
	class LikeMsgHolder extends BaseViewHolder
	{
		CircleImageView avatarView;
		TextView titleView;
		TextView contentView;
		TextView timeView;
		View playView;
		ImageView thumbView;
		View likeLayout;

		public LikeMsgHolder(View itemView)
		{
			super(itemView);
			avatarView = (CircleImageView) itemView.findViewById(R.id.sg_iv_avatar);
			titleView = (TextView) itemView.findViewById(R.id.sg_tv_msgtitle);
			contentView = (TextView) itemView.findViewById(R.id.sg_tv_content);
			timeView = (TextView) itemView.findViewById(R.id.sg_tv_msgtime);
			thumbView = (ImageView) itemView.findViewById(R.id.sg_iv_thumb);
			playView = itemView.findViewById(R.id.sg_fl_videoplay);
			likeLayout = itemView.findViewById(R.id.sg_ll_likemsg);
		}
	}
}
