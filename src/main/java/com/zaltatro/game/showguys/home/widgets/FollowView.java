/*
 * A compound view that inflates an avatar and follow-button layout into itself. It switches the
 * button between a 15dp empty-heart icon and a 12dp already-followed icon. setFollowStatus also
 * fades the surrounding follow layout out over two seconds when following, while
 * setFollowStatusWithOutAnim changes only the icon and its size. Both setters record the state
 * that getIsCared returns and that the fade's end callback checks again. The avatar setters put a
 * URL image or a drawable resource into the avatar view's overlay image.
 */
package com.zaltatro.game.showguys.home.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.showguys.framework.util.DensityUtil2;

public class FollowView extends RelativeLayout {
	private final String tag = "CareView";
	ImageView careBtnView;
	RecommendOverlayImageView userAvatarView;
	View followLayout;
	/**
	 * The last value passed to either follow setter. The fade's end callback reads it, so a fade
	 * still running does not hide the layout after the state has flipped back.
	 */
	private boolean followed = false;

	public FollowView(Context context) {
		super(context);
		initViews();
	}

	public FollowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FollowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public ImageView getCareBtn() {
		return careBtnView;
	}

	public View getFollowLayout() {
		return followLayout;
	}

	public void setCareBtn(ImageView careBtn) {
		this.careBtnView = careBtn;
	}


	public RecommendOverlayImageView getUserAvatar() {
		return userAvatarView;
	}

	public void setUserAvatar(RecommendOverlayImageView userAvatar) {
		this.userAvatarView = userAvatar;
	}

	/**
	 * Runs from every constructor. Inflating with this view as the root attaches the layout's
	 * children directly, so the lookups below find them; an id not present in the layout leaves
	 * its field null, which the setters check.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.sg_view_careview, this);
		careBtnView = (ImageView) findViewById(R.id.sg_iv_carebtn);
		followLayout = findViewById(R.id.sg_follow_layout);
		userAvatarView = (RecommendOverlayImageView) findViewById(R.id.sg_iv_useravatar);
	}

	public void setFollowStatus(boolean isFollowed) {
		if (careBtnView == null) {
			Log.e(tag, "CareView.setFollowStatus careBtn == null");
			return;
		}
		followed = isFollowed;
		if (isFollowed) {
			// The cast assumes the button's parent in the inflated layout is a FrameLayout;
			// otherwise it throws ClassCastException.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) careBtnView.getLayoutParams();
			int height = (int) DensityUtil2.dpToPx(getContext(), 12f);
			int width = (int) DensityUtil2.dpToPx(getContext(), 12f);
			params.width = width;
			params.height = height;
			careBtnView.setLayoutParams(params);
			careBtnView.setImageResource(R.drawable.sg_img_follow_already);
			fadeOutAndHide(followLayout);
		} else {
			// Cancels a running fade so the layout shows at once. followed is already false, so an
			// end callback fired now will not hide it.
			followLayout.clearAnimation();
			followLayout.setVisibility(VISIBLE);
			careBtnView.setImageResource(R.drawable.sg_img_love_empty);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) careBtnView.getLayoutParams();
			int height = (int) DensityUtil2.dpToPx(getContext(), 15f);
			int width = (int) DensityUtil2.dpToPx(getContext(), 15f);
			params.width = width;
			params.height = height;
			careBtnView.setLayoutParams(params);
		}
	}

	public void setFollowStatusWithOutAnim(boolean isFollowed) {
		if (careBtnView == null) {
			Log.e(tag, "CareView.setFollowStatus careBtn == null");
			return;
		}
		followed = isFollowed;
		// In this branch followLayout's visibility and animation are left as they are.
		if (isFollowed) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) careBtnView.getLayoutParams();
			int height = (int) DensityUtil2.dpToPx(getContext(), 12f);
			int width = (int) DensityUtil2.dpToPx(getContext(), 12f);
			params.width = width;
			params.height = height;
			careBtnView.setLayoutParams(params);
			careBtnView.setImageResource(R.drawable.sg_img_follow_already);
		} else {
			followLayout.setVisibility(VISIBLE);
			careBtnView.setImageResource(R.drawable.sg_img_love_empty);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) careBtnView.getLayoutParams();
			int height = (int) DensityUtil2.dpToPx(getContext(), 15f);
			int width = (int) DensityUtil2.dpToPx(getContext(), 15f);
			params.width = width;
			params.height = height;
			careBtnView.setLayoutParams(params);
		}
	}

	public boolean getIsCared() {
		return followed;
	}

	/**
	 * A null URL shows the default header at once. Otherwise the default drawable is passed to
	 * ImageLoader for both of its drawable arguments.
	 */
	public void setUserAvatar(String url) {

		if (userAvatarView == null || userAvatarView.getIvOverlay() == null) {
			Log.e(tag, "userAvatar == null || userAvatar.getIvOverlay() == null");
			return;
		}
		if (url != null) {
			ImageLoader.loadWithError(userAvatarView.getIvOverlay(), url,
					R.drawable.sg_img_userheader_default,
					R.drawable.sg_img_userheader_default);
		} else {
			userAvatarView.getIvOverlay().setImageResource(R.drawable.sg_img_userheader_default);
		}
	}

	public void setUserAvatar(int resid) {
		if (userAvatarView == null) {
			Log.e(tag, "CareView.setUserAvatar userAvatar == null");
			return;
		}
		userAvatarView.getIvOverlay().setImageResource(resid);
	}

	// 渐隐后隐藏view
	private void fadeOutAndHide(final View view) {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(2000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (followed) {
					view.setVisibility(INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(animation);
	}
}
