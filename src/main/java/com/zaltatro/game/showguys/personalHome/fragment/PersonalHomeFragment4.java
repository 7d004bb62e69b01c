/*
 * Shows a user's profile header with nickname, signature, city, a constellation worked out from
 * the birthday, the avatar and a blurred header background. onViewCreated binds every view, so
 * showUser has to run after it. showUser fills the text rows and hides the rows that have no data,
 * then loads the avatar and passes the same address to loadHeaderBlur. When no cached bitmap
 * exists, the address and target size travel as message 1 through handleWorkerMessage and come
 * back through sendMessage2 to onHandleMessage, which loads the blurred image. Most other UserView
 * callbacks do nothing here; onLoadMore opens DialogHolder dialog 9, and every activity result
 * goes to DialogHolder.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.BirthdayDialog;
import com.zaltatro.game.showguys.globle.DialogHolder;
import com.zaltatro.game.showguys.home.entities.VideoEntity;
import com.zaltatro.game.showguys.personalHome.contract.UserContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.FragmentWorker;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.OverlayImageView;
import com.zaltatro.showguys.framework.widget.PressViews.PressImageView;

import java.util.ArrayList;

public class PersonalHomeFragment4 extends FragmentWorker implements UserContract.UserView {
	
	Toolbar toolbar;
	TextView titleView;
	TextView usernameView;
	TextView signatureView;
	TextView cityView;
	TextView constellationView;
	PressImageView addFriendButton;
	PressImageView messageButton;
	PressImageView settingButton;
	
	OverlayImageView avatarView;
	ImageView headerBlurView;
	
	
	AppBarLayout appBarLayout;
	CollapsingToolbarLayout collapsingLayout;
	
	LinearLayout locationLayout;
	LinearLayout startsLayout;
	
	/**
	 * Avatar address shared by the avatar view and the header blur; showUser replaces it with the
	 * user's head URL before either one loads.
	 */
	String avatarUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1495117093471&di=59679c3b3a546b809504c7f2f2225300&imgtype=0&src=http%3A%2F%2Fcdn.duitang.com%2Fuploads%2Fitem%2F201509%2F29%2F20150929180636_ExtiR.jpeg";
	
    UserContract.UserDataCallback presenter;
    
    User user;
    private final int initialState = 1;
	private final int defaultState = 1;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the returned view is attached by the fragment machinery.
		View layout = inflater.inflate(R.layout.sg_fragment_personalpage, null);
		return layout;
	}
	
	/**
	 * Each call adds the status bar height to the existing top padding again, so it must run only
	 * once per created view. Below KitKat the padding is left as it is.
	 */
	private void applyStatusBarPadding(){
  		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
  			appBarLayout.setPadding(appBarLayout.getPaddingLeft(),
  					appBarLayout.getPaddingTop() + CommonUtils.getStatusBarHeight(getContext()),
  					appBarLayout.getPaddingRight(),
  					appBarLayout.getPaddingBottom());
  		}
  	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		toolbar = (Toolbar) findViewById(R.id.sg_toolbar);

		usernameView = (TextView) findViewById(R.id.sg_tv_username);
		signatureView = (TextView) findViewById(R.id.sg_tv_signature);
		cityView = (TextView) findViewById(R.id.sg_tv_city);
		constellationView = (TextView) findViewById(R.id.sg_tv_constellation);
		
		// These three buttons and the title are looked up inside the toolbar rather than the whole
		// layout.
		settingButton = (PressImageView)toolbar.findViewById(R.id.sg_tv_setting);
		addFriendButton  =  (PressImageView)toolbar.findViewById(R.id.sg_iv_addfriend);
		messageButton = (PressImageView)toolbar.findViewById(R.id.sg_iv_message);

		headerBlurView = (ImageView) findViewById(R.id.sg_iv_headerblur);
		
		
		collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.sg_collapsing_layout);
		// With its own title disabled, the collapsing layout leaves titleView in the toolbar as
		// the only title text.
		collapsingLayout.setTitleEnabled(false);
		
		avatarView = (OverlayImageView) findViewById(R.id.sg_iv_useravatar);
		titleView = (TextView) toolbar.findViewById(R.id.sg_tv_title);
		
		appBarLayout = (AppBarLayout) findViewById(R.id.sg_appbar_layout);
		 
		locationLayout = (LinearLayout) findViewById(R.id.sg_ll_location);
		startsLayout = (LinearLayout) findViewById(R.id.sg_ll_starts);
		// Runs last because it needs appBarLayout, which is bound just above.
		applyStatusBarPadding();
	}

	/**
	 * Accessor for subclasses; it returns null until onViewCreated has run.
	 */
	protected PressImageView getMessageButton(){
		return messageButton;
	}
	
	/**
	 * A bitmap already cached under the same url is shown at once. Otherwise the header width
	 * (screen width) and height are bundled with the url and sent on as message 1.
	 */
	private void loadHeaderBlur(String url){
		Bitmap bitmap = UserSession.getPreferences().getCachedBitmap(url);
		if(bitmap != null){
			headerBlurView.setImageBitmap(bitmap);
		}else{
			// no cached bitmap: hand the url and target size to the worker thread
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = DensityUtil.dp2px(getContext(), 241f);
			// The what code 1 is the one handleWorkerMessage switches on; sendToTarget delivers it
			// to the handler that createMessage attached.
			Message blurMsg = createMessage(1);
			Bundle data = new Bundle();
			data.putString("IMG_URL", url);
			data.putInt("WIDTH", width);
			data.putInt("HEIGHT", height);
			blurMsg.setData(data);
			blurMsg.sendToTarget();
		}
	}
	
	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch(msg.what){
			case 1:
				Bundle data = msg.getData();
				if(data != null){
					String url = data.getString("IMG_URL");
					int width = data.getInt("WIDTH");
					int height = data.getInt("HEIGHT");
					
					Message uiMsg = new Message();
					uiMsg.what = 1;
					// The same bundle is passed along, so onHandleMessage reads the same IMG_URL
					// key.
					uiMsg.setData(data);
					sendMessage2(uiMsg);
				}
				break;
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch(msg.what){
		case 1:
			if(headerBlurView != null){
				Bundle data = msg.getData();
				if(data != null){
					String url = data.getString("IMG_URL");
					ImageLoader.loadBlurred(headerBlurView, url);
				}else{
					headerBlurView.setImageResource(R.drawable.sg_img_userheaderbg);
				}
			}
			break;
		}
	}
	
	
	@Override
	public void showUser(User user) {
		this.user = user;
		if(user.getNickName() != null && user.getNickName().length() > 0){
			usernameView.setText(user.getNickName());
			Logger.debug("User", user.getNickName());
		}
		signatureView.setText(user.getSignature());
		if(user.getCity() != null && user.getCity().length() > 0){
			locationLayout.setVisibility(View.VISIBLE);
			cityView.setText(user.getCity());	
		}else{
			locationLayout.setVisibility(View.GONE);
		}
	
		if(user.getBirthday() != null && user.getBirthday().length() > 0){
			// The birthday string is turned into a constellation id and then a name. If the
			// birthday is missing or the resulting name is empty, the constellation row is hidden.
			String constellation = BirthdayDialog.getConstellationName(BirthdayDialog.getConstellationId(user.getBirthday()), "");
			if(constellation != null && constellation.length() > 0){
				startsLayout.setVisibility(View.VISIBLE);
				constellationView.setText(constellation);
			}else{
				startsLayout.setVisibility(View.GONE);
			}
		}else{
			startsLayout.setVisibility(View.GONE);
		}
		
		// The head URL drives both loads below, so the avatar and the blurred header always show
		// the same image.
		avatarUrl = user.getHeadUrl();
		
		ImageLoader.loadSimple(avatarView.getIvOverlay(), avatarUrl);
		loadHeaderBlur(avatarUrl);
	}

	@Override
	public void showCount(int state) {
		
	}

	@Override
	public void showError(int likeState, String msg) {
		
	}

	@Override
	public void showVideos(ArrayList<VideoEntity> videos) {
		
	}

	@Override
	public void setPresenter(UserContract.UserDataCallback presenter) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Opens dialog 9 through DialogHolder for this fragment; its result comes back through
		// onActivityResult.
		DialogHolder.getInstance(this).showDialog(9);
	}

	@Override
	public void showPair(String opponentImgUrl, String opponentName) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment handles no request codes itself and sends every result to DialogHolder.
		DialogHolder.handleActivityResult(requestCode, resultCode, data);
	}
	
	
}
