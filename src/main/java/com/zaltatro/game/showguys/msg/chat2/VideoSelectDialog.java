/*
 * Pages through one user's videos in a three-column grid inside a popup, lets the user open any
 * video to watch it, and hands a chosen video back to the caller on close. reloadForUser resets
 * paging and asks VideoPresenter for the first page. showVideos adds each page, advances page,
 * records lastId from the first page and sets the footer state, and onLoadMore requests the next
 * page. While shown, the dialog is registered with VideoMatchManager. A successful onResult stores
 * the video and dismisses; the dismiss listener unregisters, passes videos to the caller and
 * clears it. reloadForUser needs the views set up in onCreate, so it must be called after the
 * dialog is created.
 */
package com.zaltatro.game.showguys.msg.chat2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.home.detail.SimpleVideoFragment;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.msg.chat.VideoMatchManager;
import com.zaltatro.game.showguys.personalHome.contract.VideoContract;
import com.zaltatro.game.showguys.personalHome.model.VideoRepository;
import com.zaltatro.game.showguys.personalHome.presenter.VideoPresenter;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.base.BaseRecyclerAdapter;
import com.zaltatro.showguys.framework.widget.dialog.PopupDialog;
import com.zaltatro.showguys.framework.widget.irecyclerview.BaseViewHolder;
import com.zaltatro.showguys.framework.widget.irecyclerview.IRecyclerView;
import com.zaltatro.showguys.framework.widget.irecyclerview.OnLoadMoreListener;
import com.zaltatro.showguys.framework.widget.irecyclerview.footer.LoadMoreFooterView;

import java.util.ArrayList;

public class VideoSelectDialog extends PopupDialog implements View.OnClickListener,
		VideoMatchManager.VideoMatchListener, VideoContract.DetailView, OnLoadMoreListener
{
	LinearLayout backLayout;
	TextView titleView;
	IRecyclerView recyclerView;
	VideoSelectAdapter adapter;
	LoadingTipsView loadingView;
	LoadMoreFooterView loadMoreFooter;

	/**
	 * Next page to request, starting at 1; it advances only when a non-empty page arrives.
	 */
	int page = 1;
	int pageSize = 10;
	/**
	 * Stays 0 until the first page arrives, then holds that page's first video id and is sent
	 * unchanged with every later request.
	 */
	int lastId = 0;
	/**
	 * 0 means no user has been loaded, and loadNextPage then does nothing.
	 */
	int userId = 0;

	/**
	 * Set only by onResult; cleared after each dismissal, so a later dismiss without a selection
	 * reports null.
	 */
	ArrayList<VideoEntity> videos;

	VideoSelectListener listener;
	VideoPresenter presenter;

	public interface VideoSelectListener
	{
		void onVideosSelected(ArrayList<VideoEntity> videos);
	}

	public VideoSelectDialog(Context context, VideoSelectListener listener)
	{
		super(context);
		this.listener = listener;
		// Created here, before any view exists, so the presenter is ready before reloadForUser is
		// first called.
		presenter = new VideoPresenter(this, new VideoRepository());
	}

	public void reloadForUser(int userId)
	{
		page = 1;
		pageSize = 10;
		lastId = 0;
		this.userId = userId;
		loadingView.showLoading();
		presenter.loadVideos(page, pageSize, userId, lastId);
	}

	private void loadNextPage()
	{
		if (userId == 0)
			return;
		presenter.loadVideos(page, pageSize, userId, lastId);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_dialog_videoselect);
		backLayout = (LinearLayout) findViewById(R.id.sg_llback);
		titleView = (TextView) findViewById(R.id.sg_tvtitle);
		recyclerView = (IRecyclerView) findViewById(R.id.sg_rv_myvideo);

		// Three columns; VideoSelectHolder sizes each cell to a third of the screen width.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
		adapter = new VideoSelectAdapter(getContext());
		recyclerView.setIAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		// Pull-to-refresh is off, so new data arrives only through reloadForUser, load-more
		// scrolling or the retry tips.
		recyclerView.setRefreshEnabled(false);
		recyclerView.setLoadMoreEnabled(true);
		recyclerView.setOnLoadMoreListener(this);
		loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
		backLayout.setOnClickListener(this);
		setOnDismissListener(new OnDismissListener()
		{
			@Override public void onDismiss(DialogInterface dialog)
			{
				// Unregistering first stops match results reaching a closed dialog; the listener
				// is then called on every dismissal, including the back button, with null when
				// nothing was chosen.
				VideoMatchManager.getInstance().clearListener(VideoSelectDialog.this);
				if (null != listener)
				{
					listener.onVideosSelected(videos);
				}
				videos = null;
			}
		});
		loadingView = (LoadingTipsView) findViewById(R.id.sg_layout_loading);
		loadingView.setLoadingTipsListener(new LoadingTipsView.TipsListener()
		{
			@Override public void onTipsClicked()
			{
				// The retry repeats the request with the current page and lastId, which is the
				// page that did not arrive.
				loadingView.showLoading();
				presenter.loadVideos(page, pageSize, userId, lastId);
			}
		});
	}

	@Override public void show()
	{
		super.show();
		// Registered after super.show, so match results reach this dialog only while it is open.
		VideoMatchManager.getInstance().setListener(this);
	}

	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.sg_llback:
			dismiss();
			break;
		// Tapping a cell opens the tagged video for viewing; it does not select it for the
		// listener.
		case R.id.sg_rl_videoselect:
			Object obj = v.getTag(R.id.sg_tag_cache);
			if (null != obj)
			{
				VideoEntity videoEntity = (VideoEntity) obj;

				ActivityNavigator.startActivity(getContext(), SimpleVideoFragment.class,
						SimpleVideoFragment.newArguments(videoEntity, 3));
			}
			break;
		}
	}

	class VideoSelectAdapter extends BaseRecyclerAdapter
	{
		public VideoSelectAdapter(Context c)
		{
			super(c);
		}

		public VideoSelectHolder createHolder(ViewGroup parent, int type)
		{
			return new VideoSelectHolder(LayoutInflater.from(getContext2()).inflate(R.layout.sg_item_videoselect, parent, false));
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
		{
			return createHolder(parent, type);
		}

		public void bindItem(VideoSelectHolder holder, int position)
		{
			VideoEntity videoEntity = (VideoEntity) getItem(position);
			if (null != videoEntity)
			{
				holder.itemView.setTag(R.id.sg_tag_cache, videoEntity);
				ImageLoader.loadSimple(holder.thumbView, videoEntity.getVideoThumb());
				holder.durationView.setText(CommonUtils.formatDuration(videoEntity.getVideoDuration()));
			}
		}

		@SuppressWarnings("unchecked") @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			bindItem((VideoSelectHolder) viewHolder, position);
		}
	}

	class VideoSelectHolder extends BaseViewHolder
	{
		ImageView thumbView;
		TextView durationView;

		public VideoSelectHolder(View itemView)
		{
			super(itemView);
			// Square cells a third of the screen width, rounded down by integer division; for
			// example, a 1080px screen gives 360×360 cells.
			int width = VideoSelectDialog.this.getContext().getResources().getDisplayMetrics().widthPixels;
			int w = width / 3;
			itemView.setLayoutParams(new ViewGroup.LayoutParams(w, w));
			itemView.setOnClickListener(VideoSelectDialog.this);
			thumbView = (ImageView) itemView.findViewById(R.id.sg_iv_videoselect);
			durationView = (TextView) itemView.findViewById(R.id.sg_tv_duration);
		}

	}

	@Override public void showVideos(int indexloaded, ArrayList<VideoEntity> works)
	{
		loadingView.hide();
		recyclerView.setVisibility(View.VISIBLE);
		// A null list marks an error, an empty or short page marks the end, and a full page hides
		// the footer; with pageSize 10, a page of 7 shows THE_END.
		if (null == works)
		{
			loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.ERROR);
		}
		else if (works.size() == 0 || works.size() > 0 && works.size() < pageSize)
		{
			loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.THE_END);
		}
		else
		{
			loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
		}
		if (null != works && works.size() > 0)
		{
			// Taken only from the first page, so all later pages share the same anchor.
			if (page == 1)
			{
				lastId = works.get(0).getVideoId();
			}
			page++;
			adapter.addItems(works);
			// The title shows the running total held by the adapter.
			titleView.setText("视频(" + adapter.getItemCount() + ")");
		}
	}

	@Override public void showData(int indexloaded, Object obj)
	{
	}

	@Override public void showError(int indexloaded, String error)
	{
	}

	/**
	 * Hides the grid and shows the failure tips, which retry the request when tapped.
	 */
	@Override public void onRefresh()
	{
		recyclerView.setVisibility(View.GONE);
		loadingView.showFailed();
	}

	@Override public void showCount(int count)
	{
	}

	@Override public void setPresenter(VideoContract.DetailCallback presenter)
	{
	}

	@Override public void onLoadMore(View loadMoreView)
	{
		loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
		loadNextPage();
	}

	@Override public void onResult(int result, VideoEntity videoEntity)
	{
		// Only result 1 with a video counts as a selection; it wraps the video in a one-element
		// list, and dismissing delivers that list to the listener. Any other result leaves the
		// dialog open.
		if (result == 1 && null != videoEntity)
		{
			videos = new ArrayList<VideoEntity>();
			videos.add(videoEntity);
			dismiss();
		}
	}
}
