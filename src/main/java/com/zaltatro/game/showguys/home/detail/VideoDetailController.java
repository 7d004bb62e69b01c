/*
 * Draws the overlay on top of a video player, built entirely in code: a full-size thumbnail image,
 * and above it a centered column holding a play button and a message line. The player reports
 * state numbers through a(int), which decides whether the play button shows and whether the
 * thumbnail is shown or faded out. a() brings the thumbnail back. A tap on the button or anywhere
 * on the overlay checks the player's state methods in order and calls one matching action.
 * setNiceVideoPlayer must be called before the first tap.
 */
package com.zaltatro.game.showguys.home.detail;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.framework.util.Logger;
import com.xiao.nicevideoplayer.a_2;
import com.xiao.nicevideoplayer.controller.BasePlayerController;

public class VideoDetailController extends BasePlayerController implements View.OnClickListener {

  private final String TAG = "VideoDetailController";
  ImageView thumbImage;
  public ImageView playButton;
  TextView msgView;
  a_2 player;
  LinearLayout playLayout;
  private final int playerCode = 4130;
  /**
   * Set while the fade-out runs, so repeated hide requests don't restart it; cleared when the fade
   * ends or when the thumbnail is forced visible.
   */
  boolean thumbHiding = false;

  public VideoDetailController(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    setLayoutParams(layoutParams);
    thumbImage = new ImageView(getContext());
    thumbImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    playLayout = new LinearLayout(getContext());
    // The column is 100dp tall and only as wide as its content, centered in the overlay.
    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 100.0F));
    params1.gravity = Gravity.CENTER;
    playLayout.setLayoutParams(params1);
    playLayout.setOrientation(LinearLayout.VERTICAL);
    playLayout.setGravity(Gravity.CENTER);


    playButton = new ImageView(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 90.0F),
        DensityUtil.dip2px(getContext(), 90.0F));
    params.gravity = Gravity.CENTER;
    playButton.setLayoutParams(params);
    playButton.setImageResource(R.drawable.sg_img_video_play);
    playButton.setOnClickListener(this);
    playButton.setVisibility(GONE);
    // The whole overlay takes clicks, so tapping outside the button works the same as tapping it.
    setOnClickListener(this);
    playLayout.addView(playButton);

    msgView = new TextView(getContext());
    LinearLayout.LayoutParams params2 =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // This margin is in raw pixels, unlike the dp-converted sizes above.
    params2.topMargin = 20;
    params.gravity = Gravity.CENTER;
    msgView.setLayoutParams(params2);
    msgView.setTextColor(getResources().getColor(R.color.sg_text_common));
    msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    msgView.setGravity(Gravity.CENTER);

    msgView.setText("");
    playLayout.addView(msgView);

    // Children of a FrameLayout are drawn in the order they are added, so the button column draws
    // over the thumbnail.
    addView(thumbImage);
    addView(playLayout);
  }

  /**
   * Shows the thumbnail again without touching the play button or message.
   */
  @Override public void a() {
    setThumbVisible(true);
  }

  public ImageView getThumbImage() {
    return thumbImage;
  }

  @Override public void setNiceVideoPlayer(a_2 player) {
    this.player = player;
  }

  /**
   * States -1, 4 and 6 show the play button; 1 and 2 hide it and show the thumbnail; 3 hides it
   * and starts the thumbnail fade; 5 and 7 only hide it; any other number changes nothing. Each
   * branch passes a null message, so the text is cleared every time.
   */
  @Override public void a(int playState) {
    Logger.log("playbtn", "onPlayStateChanged：" + playState);
    switch (playState) {
      case -1:
        updatePlayButton(true, null);
        break;
      case 1:
        updatePlayButton(false, null);
        setThumbVisible(true);
        break;
      case 2:
        updatePlayButton(false, null);
        setThumbVisible(true);
        break;
      case 3:
        updatePlayButton(false, null);

        setThumbVisible(false);
        break;
      case 4:
        updatePlayButton(true, null);
        break;
      case 5:
        updatePlayButton(false, null);
        break;
      case 6:
        updatePlayButton(true, null);
        break;
      case 7:
        updatePlayButton(false, null);
        break;
      default:
        break;
    }
  }

  private void setThumbVisible(boolean visible) {
    if (visible) {
      Animation running = thumbImage.getAnimation();
      // The listener is removed before clearing so an end callback from the cancelled fade cannot
      // set the thumbnail back to GONE after it has been made visible.
      if (running != null) {
        running.setAnimationListener(null);
      }
      thumbImage.clearAnimation();
      thumbHiding = false;
      thumbImage.setVisibility(VISIBLE);
    } else {
      // Fade the thumbnail out once, unless a fade is already running
      if (!thumbHiding && thumbImage.getVisibility() == VISIBLE) {
        Logger.log("playbtn", "start Disappearing");
        // For example, three state-3 callbacks in a row start only one fade, because the second
        // and third find thumbHiding already true.
        thumbHiding = true;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.sg_anim_disappear);
        thumbImage.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation animation) {

          }

          @Override public void onAnimationEnd(Animation animation) {
            thumbImage.setVisibility(GONE);
            thumbHiding = false;
          }

          @Override public void onAnimationRepeat(Animation animation) {

          }
        });
      }
    }
  }

  @Override public void b(int playerState) {
  }

  /**
   * A null message clears the text rather than leaving the old one.
   */
  private void updatePlayButton(boolean isPlay, String msg) {
    if (isPlay) {
      playButton.setVisibility(VISIBLE);
    } else {
      playButton.setVisibility(GONE);
    }
    if (msg != null) {
      msgView.setText(msg);
    } else {
      msgView.setText("");
    }
  }

  @Override public void onClick(View v) {
    // The checks run in order and the first one that is true picks the call; if none is true, the
    // tap does nothing.
    if (v == playButton || v == this) {
      if (player.d()) {
        player.a();
      } else if (player.g() || player.e()) {
        player.c();
      } else if (player.h() || player.f()) {
        player.b();
      }
    }
  }
}
