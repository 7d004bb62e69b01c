/*
 * Shows a profile's lower half, with a two-tab pager for works and likes, follower counters and a
 * follow or edit button. The arguments give type and userId. Type 1 shows an edit button that
 * opens the profile editor, and type 2 makes the button toggle the follow state. onViewCreated
 * runs initViews and then initData, which builds the tabs and the presenter and starts the first
 * loads. Presenter results come back through showVideos for works, showNewVideos for likes and
 * showCount for the follow state. onResume reloads and calls refreshIfNeeded, and the works
 * fragment reports count changes through onVideoCountChanged.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.login.LoginDialog;
import com.zaltatro.game.showguys.personalHome.contract.FeedContract;
import com.zaltatro.game.showguys.personalHome.model.FeedRepository;
import com.zaltatro.game.showguys.personalHome.presenter.VideoListPresenter;
import com.zaltatro.game.showguys.personalHome.widgets.FollowButton;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.showguys.framework.base.TabPagerAdapter;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.MainTabViewPager;

import java.util.ArrayList;

public class PersonalWorksFragment extends BaseFragment
		implements View.OnClickListener, FeedContract.FeedView, VideoListFragment2.VideoCountListener {
	private long userId;
	private boolean isSelf;
	/**
	 * Defaults to 1 when no arguments are given. The clicks treat 1 as the own profile and 2 as
	 * another user's.
	 */
	int type = 1;
	MainTabViewPager viewPager;
	TabLayout tabLayout;
	VideoListFragment2 worksFragment;
	VideoListFragment likesAdapter;
	TabPagerAdapter pagerAdapter;
	TextView concernNumView;  //关注数
	TextView fansNumView;  //粉丝数
	TextView rewardNumView;  //被赞数
    LoginDialog loadingDialog;
	int followState; //关注状态（0，未关注  1，已关注  2，互相关注）
	/**
	 * When one of these flags is false, refreshIfNeeded reloads that tab. showNewVideos sets
	 * likesLoaded to false.
	 */
	private boolean worksLoaded = true;
	private boolean likesLoaded = true; 

	VideoListPresenter presenter;
	FollowButton followButton;
	LinearLayout focusLayout;
	LinearLayout followLayout;
	
	/**
	 * isSelf is true only for type 1; any other value, including 0, makes it false.
	 */
	private void updateSelfFlag() {
		if(type == 1) {
			isSelf = true;
		} else {
			isSelf = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// presenter exists only after initData, so a resume before the views are set up does
		// nothing.
		if(presenter != null) {
			presenter.loadRecommendVideos();
			refreshIfNeeded();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		if(extras != null) {
			// Bundle.getInt returns 0 when the key is missing. Type 0 matches neither branch in
			// onClick, so the edit/follow button then does nothing.
			type = extras.getInt("type");
		    userId = extras.getLong("userId");
			updateSelfFlag();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.sg_fragment_personalworks, null);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must come first, because initData uses tabLayout and viewPager, which are
		// bound there.
		initViews();
		initData();
	}
	
	/**
	 * The titles come out in argument order, and that order must match the addFragment order
	 * below, so tab 0 is works and tab 1 is likes.
	 */
	private ArrayList<String> buildTitles(final String title1, final String title2){
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(title1);
		titles.add(title2);
		return titles;
	}
	
	private void initData(){
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		
		concernNumView = (TextView) findViewById(R.id.sg_tv_concern_num);
		fansNumView = (TextView) findViewById(R.id.sg_tv_fans_num);
		rewardNumView = (TextView) findViewById(R.id.sg_tv_reward_num);
		
		worksFragment = new VideoListFragment2();
		likesAdapter = new VideoListFragment();
		worksFragment.setListener(this);
		// The user id has to be set before the child fragment's onViewCreated, which compares it
		// to the logged-in user to decide whether long-press delete is allowed.
		worksFragment.setUserId(userId);;
		pagerAdapter.setTitles(buildTitles("作品", "喜欢"));
		pagerAdapter.addFragment(worksFragment);
		pagerAdapter.addFragment(likesAdapter);
		viewPager.setAdapter(pagerAdapter);
		// Tabs are created from the adapter's titles here; getTabAt(0) and getTabAt(1) are used
		// later and need both tabs to exist.
		tabLayout.setupWithViewPager(viewPager);
		CommonUtils.setTabMargins(tabLayout, 0, 20);
		
		presenter = new VideoListPresenter(this, new FeedRepository());
		presenter.loadRecommendVideos();
		// Both loads use the same arguments (1, 50) that refreshIfNeeded repeats on reload.
		presenter.loadVideos(userId, 1, 50);
		presenter.loadMoreVideos(userId, 1, 50);
	}
	
	private void initViews() {
		followButton = (FollowButton) findViewById(R.id.sg_tv_edit_info);
		followButton.setOnClickListener(this);
		// Only the own profile switches the button to edit mode at once. For other profiles,
		// showCount draws the button once the follow state arrives.
		if(type == 1) {
			followButton.showEdit();
		} 
		
		tabLayout = (TabLayout) findViewById(R.id.sg_tab_layout);
		viewPager = (MainTabViewPager) findViewById(R.id.sg_vp);
		viewPager.setCanScroll(false);
		focusLayout = (LinearLayout) findViewById(R.id.sg_person_ll_focus);
		focusLayout.setOnClickListener(this);
		followLayout = (LinearLayout) findViewById(R.id.sg_person_ll_follow);
		followLayout.setOnClickListener(this);
	}
	
	@Override
	public void showNewVideos(ArrayList<VideoEntity> videoEntities) {
		// Marks likes as stale, so the next resume reloads them. The tab count is the draft count
		// plus the new entries; for example, 2 drafts and 5 videos give the title "喜欢7". A null or
		// empty list leaves both the title and the list as they were.
		likesLoaded = false;
		if (videoEntities != null && videoEntities.size() > 0) {
			int caresNum = likesAdapter.getDraftCount() + videoEntities.size();
			tabLayout.getTabAt(1).setText("喜欢" + caresNum);
			likesAdapter.setVideos(videoEntities);
		}
	}
	
	@Override
	public void showVideos(ArrayList<VideoEntity> videoEntities) {
		// A non-empty list reaches the works tab only for type 1. An empty list just removes the
		// placeholder, and null does nothing.
		if (videoEntities != null && videoEntities.size() > 0) {
			if (type == 1) {
				worksFragment.onVideosLoaded(videoEntities);
			}
		} else if (videoEntities != null && videoEntities.size() == 0) {
			worksFragment.removeFirstPlaceholder();
		}
	}

	@Override
	public void onRefresh() {
		// Clears the works tab's placeholder item if one is first; nothing else is reloaded here.
		if(worksFragment != null) {
			worksFragment.removeFirstPlaceholder();
		}
	}

	@Override
	public void onLoadMore() {
		// Dialog 9 opens only for a logged-in user; when logged out, nothing happens.
		if (UserSession.getPreferences().getUser() != null) {
			DialogHolder.getInstance(this).showDialog(9);
		}
	}

	@Override
	public void showCount(int state) {
		// The state is kept for onClick. Values other than 0, 1 and 2 are stored but leave the
		// button as it was.
		followState = state;
		switch (state) {
		case 0:
			followButton.showFollow();
			break;
		case 1:
			followButton.showFollowed();
			break;
		case 2:
			followButton.showMutual();
			break;
		}
	}

	@Override
	public void setPresenter(FeedContract.FeedEmptyCallback presenter) {

	}

	/**
	 * Both setters need initData to have bound the count views first; the number is shown as plain
	 * decimal text.
	 */
	public void setConcernNum(int concernNum) {
		concernNumView.setText(concernNum + "");
	}
	
	public void setFansNum(int fansNum) {
		fansNumView.setText(fansNum + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sg_person_ll_focus:
			Bundle bundleConcern = new Bundle();
			bundleConcern.putLong("userId", userId);
			ActivityNavigator.startActivity(getActivity(), ConcernFragment.class, bundleConcern);
			break;

		case R.id.sg_person_ll_follow:
			Bundle bundleFans = new Bundle();
			bundleFans.putLong("userId", userId);
			ActivityNavigator.startActivity(getActivity(), LikedHostFragment.class, bundleFans);
			break;

		case R.id.sg_tv_edit_info:
			// Type 1 opens the profile editor and sends no follow request.
			if (type == 1) {
				ActivityNavigator.startActivity(getActivity(), PersonInfoFragment.class);
			} else if (type == 2) {
				// Follows from state 0. States 1 and 2 both unfollow. A logged-out user gets the
				// login dialog and no request is sent.
				if (UserSession.getPreferences().getUser() == null) {
					loadingDialog = new LoginDialog(this, 16);
                    CommonUtils.showDialogThrottled(getContext(), loadingDialog);
                } else if (followState == 0) {
					presenter.updateFollowState(userId, 1);
				} else {
					presenter.updateFollowState(userId, 0);
				}
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// While the login dialog is showing it gets the result; otherwise the result goes to
		// DialogHolder.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dispatchActivityResult(requestCode, resultCode, data);
        } else {
        	DialogHolder.handleActivityResult(requestCode, resultCode, data);
        }
	}

	@Override
	public void onVideoCountChanged(final int videoNum) {
		// Posted to the main thread so the tab text is changed there whatever thread reports the
		// count; for example, 3 gives the title "作品3".
		MainThread.post(new Runnable() {
			@Override
			public void run() {
				tabLayout.getTabAt(0).setText("作品" + videoNum);
			}
		});
	}
	
	/**
	 * Reloads only the tabs whose flag is false: works gets its list cleared and both loads
	 * repeated, and likes is refreshed and reloaded. It does nothing before initData has created
	 * the presenter.
	 */
	public void refreshIfNeeded() {
		if (presenter != null) {
			if(!worksLoaded) {
				worksFragment.refreshList();
				presenter.loadRecommendVideos();
				presenter.loadVideos(userId, 1, 50);
			}
			if(!likesLoaded) {
				likesAdapter.refresh();
				presenter.loadMoreVideos(userId, 1, 50);
			}
		}
	}
}
