/*
 * Lets the logged-in user edit a match filter, made of a gender choice and an age range, and shows
 * the user's match video. The current choices live in sex, minAge and maxAge, while the original
 * fields hold the values last loaded or saved. The back button calls applyFilter, which finishes
 * at once when nothing changed; otherwise it sends the new values to the server and returns them
 * as activity-result extras. View updates go through sendEmptyMessage and onHandleMessage:
 * matchVideoWhat redraws from the user and calls setFilter, and filterUpdateWhat redraws the
 * gender text and seek bar.
 */
package com.zaltatro.game.showguys.home.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.UserDetailResponse;
import com.zaltatro.game.showguys.app.ui.widgets.OptionDialog;
import com.zaltatro.game.showguys.common.widgets.LoadingTipsView;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.fragment.MoreWorksFragment;
import com.zaltatro.game.showguys.personalHome.widgets.RangeSeekBar;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseCallback2;
import com.zaltatro.showguys.framework.util.DensityUtil2;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.LoadingDialog;
import com.zaltatro.showguys.framework.widget.PressViews.PressLinearLayout;

import java.util.ArrayList;

public class MatchFilterFragment extends BaseTitleFragment implements View.OnClickListener {


    View contentView;
    LoadingTipsView loadingView;
    User user;
    /**
     * sex uses 1 for 男, 0 for 女 and 2 for 不限性别, as mapped in onHandleMessage and the gender
     * picker.
     */
    int sex;
    int minAge;
    int maxAge;
    /**
     * These are the baseline for change detection in applyFilter; setFilter and a successful save
     * set them.
     */
    int originalSex;
    int originalMinAge;
    int originalMaxAge;
    TextView genderText;
    TextView ageRangeText;
    RangeSeekBar ageSeekBar;
    OptionDialog genderDialog;
    RelativeLayout genderLayout;
    PressLinearLayout matchVideoLayout;
    ImageView matchThumb;
    LinearLayout matchVideoTitle;
    View emptyMatchView;

    /**
     * The age bounds. The seek bar works in offsets from minAgeLimit, so its full span is 50 - 18
     * = 32.
     */
    int minAgeLimit = 18;
    int maxAgeLimit = 50;
    /**
     * Set by the video-creation broadcast; once it is true, finishActivity reports NEEDREFRESH
     * true.
     */
    boolean refreshNeeded = false;
    private LoadingDialog progressDialog;
    /**
     * Message codes for onHandleMessage: 2 redraws the filter controls and 3 redraws from the
     * user.
     */
    private final int filterUpdateWhat = 2;
    private final int matchVideoWhat = 3;

    @Override
    protected void registerActions(ArrayList<String> receiveActionList) {
        super.registerActions(receiveActionList);
        receiveActionList.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE");
    }

    /**
     * 处理广播
     */
    @Override
    protected void handleBroadcast(Context context, Intent intent, String action) {
        super.handleBroadcast(context, intent, action);
        // The broadcast is ignored while no user is loaded, because the request needs the user id.
        if (TextUtils.equals("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_FINISH_VIDEO_CREATE", action)
                && user != null) {
            // This is set before the request, so it stays true even if the fetch fails.
            refreshNeeded = true;
            ShowGuysApi.getUserDetail(user.getUserId(), new ResponseCallback2<UserDetailResponse>() {

                @Override
                protected void onSuccess(final UserDetailResponse response) {
                    // This local variable shadows the field, which is why the next line uses the
                    // qualified name.
                    User user = response.getUser();
                    MatchFilterFragment.this.user = user;
                    // The fresh user is written to the database row with the same userId and to
                    // the session. matchVideoWhat then redraws the thumbnail and the filter from
                    // it.
                    UserDao.getSqlBuilder().updateWhere("userId", user.getUserId()+"", user);
                    UserSession.getPreferences().updateUser(user);
                    sendEmptyMessage(matchVideoWhat);
                }

                // A failed fetch leaves the screen and the stored user unchanged.
                @Override
                protected void onFailure(int reqCode, String failMsg) {
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("条件");
        contentView = findViewById(R.id.sg_ll_content);
        loadingView = (LoadingTipsView) findViewById(R.id.sg_layout_loading);

        matchVideoLayout = (PressLinearLayout) findViewById(R.id.sg_ll_matchvideo);
        matchVideoLayout.setOnClickListener(this);
        matchVideoTitle = (LinearLayout) findViewById(R.id.sg_ll_matchvideotitle);
        emptyMatchView = findViewById(R.id.sg_fl_emptymatchvideo);
        emptyMatchView.setOnClickListener(this);

        matchThumb = (ImageView) findViewById(R.id.sg_iv_matchthumb);
        genderText = (TextView) findViewById(R.id.sg_tv_gender);
        genderLayout = (RelativeLayout) findViewById(R.id.sg_rl_gender);
        genderLayout.setOnClickListener(this);

        ageSeekBar = (RangeSeekBar) findViewById(R.id.sg_seek_bar_age);
        ageRangeText = (TextView) findViewById(R.id.sg_tv_agerange);
        // Converts seek-bar values into ages and the range text. Values below 1 are read as
        // fractions of the 32-year span, and others as offsets: a left value of 0.5 gives 32 * 0.5
        // + 18 = 34, and a left value of 5 gives 23. A negative value leaves that age unchanged
        // and adds nothing to the text.
        ageSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                Log.i("settingsFragment","onRangeChaged:"+rightValue+","+leftValue+","+ageSeekBar.getMax());

                if(ageRangeText != null){
                    String showRangeString = "";
                    if(leftValue >=0){
                        if(leftValue < 1){
                            if (leftValue == 0) {
                                minAge = 0;
                            } else {
                                minAge = (int) ((maxAgeLimit-minAgeLimit) * leftValue);
                            }
                            minAge += minAgeLimit;
                            showRangeString = minAge + "-";
                        }else{
                            minAge = (int)leftValue;
                            minAge += minAgeLimit;
                            showRangeString = minAge + "-";
                        }
                    }
                    if(rightValue >= 0){
                        // Only values below 1 take this fraction branch, as on the left side; a
                        // value of exactly 1 is an offset. An offset of 32 gives "50+" below.
                        if(rightValue < 1){
                            maxAge = (int) ((maxAgeLimit-minAgeLimit) * rightValue);
                            maxAge += minAgeLimit;
                            showRangeString = showRangeString + maxAge;
                            if(rightValue == 1){
                                showRangeString = showRangeString + "+";
                            }
                        }else{
                            // Left 5 and right 32 give "23-50+", while right 10 gives a maximum of
                            // 28.
                            if(rightValue == (maxAgeLimit-minAgeLimit)){
                                maxAge = maxAgeLimit;
                                showRangeString = showRangeString + maxAgeLimit + "+";
                            }else {
                                maxAge = (int) (rightValue);
                                maxAge += minAgeLimit;
                                showRangeString = showRangeString + maxAge;
                            }
                        }
                    }
                    ageRangeText.setText(showRangeString);
                }
            }
        });
        // These are offsets, so the listener maps them to ages 36 and 40. They show until
        // filterUpdateWhat applies the user's stored range.
        ageSeekBar.setRange(18,22);
        // The session user drives the first render; if it is null, matchVideoWhat shows the
        // failure view.
        user = UserSession.getPreferences().getUser();
        sendEmptyMessage(matchVideoWhat);
        // Back runs applyFilter, which saves any change before finishing.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_matchfilter;
    }


    /**
     * 设置筛选条件
     */

    public void setFilter(int sex, int smallAge, int bigAge){
        this.sex = sex;
        this.originalSex = sex;
        this.minAge = smallAge;
        this.originalMinAge = smallAge;

        if(bigAge > maxAgeLimit){
            maxAge = maxAgeLimit;
            originalMaxAge = maxAgeLimit;
        }else{
            this.maxAge = bigAge;
            originalMaxAge = bigAge;
        }

        // This replaces the minAge assigned above with the clamped value.
        if(smallAge < minAgeLimit){
            minAge = minAgeLimit;
            originalMinAge = minAgeLimit;
        }else{
            this.minAge = smallAge;
            originalMinAge = smallAge;
        }
        sendEmptyMessage(filterUpdateWhat);
    }



    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case filterUpdateWhat:
                //性别展示更新
                if(sex == 1) {
                    // A sex of 1 shows 男, 2 shows 不限性别, and every other value, including 0, shows
                    // 女.
                    genderText.setText("男");
                }else if(sex == 2){
                    genderText.setText("不限性别");
                }else{
                    genderText.setText("女");
                }

                //年龄范围更新
                if(minAge < maxAge){
                    // Ages become offsets from 18, so 23 and 50 give setRange(5, 32). An equal or
                    // inverted pair leaves the seek bar as it was.
                    ageSeekBar.setRange(minAge-minAgeLimit, maxAge-minAgeLimit);
                }
                break;
            case matchVideoWhat:
                // matchVideoWhat is posted from onViewCreated and after a user refetch.
                if (user == null) {
                    contentView.setVisibility(View.GONE);
                    loadingView.showFailed();
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    loadingView.hide();
                    // Loads the stored filter; setFilter resets the originals and posts
                    // filterUpdateWhat.
                    setFilter(user.getMatchGender(), user.getMatchAgeLeast(), user.getMatchAgeMost());

                    // The current video fields are preferred and the new-video fields are the
                    // fallback. Either set needs a non-empty image URL, a non-empty hash and
                    // videoTotal > 0. The thumbnail is loaded at 116 x 160 dp converted to pixels,
                    // with the default thumb color as both placeholder and error image.
                    if (!TextUtils.isEmpty(user.getVideoImgUrl()) && !TextUtils.isEmpty(user.getVideoHash()) && user.getVideoTotal() > 0) {
                        matchVideoTitle.setVisibility(View.VISIBLE);
                        matchVideoLayout.setVisibility(View.VISIBLE);
                        emptyMatchView.setVisibility(View.GONE);
                        ImageLoader.loadThumbnail(matchThumb, DensityUtil2.dpToPx(getContext(), 116), DensityUtil2.dpToPx(getContext(), 160), user.getVideoImgUrl(), new ColorDrawable(getResources().getColor(R.color.sg_default_thumb)), new ColorDrawable(getResources().getColor(R.color.sg_default_thumb)));
                    }else{
                        if(!TextUtils.isEmpty(user.getNewVideoImgUrl()) && !TextUtils.isEmpty(user.getNewVideoHash()) && user.getVideoTotal() > 0){
                            matchVideoTitle.setVisibility(View.VISIBLE);
                            matchVideoLayout.setVisibility(View.VISIBLE);
                            emptyMatchView.setVisibility(View.GONE);
                            ImageLoader.loadThumbnail(matchThumb, DensityUtil2.dpToPx(getContext(), 116), DensityUtil2.dpToPx(getContext(), 160), user.getNewVideoImgUrl(), new ColorDrawable(getResources().getColor(R.color.sg_default_thumb)), new ColorDrawable(getResources().getColor(R.color.sg_default_thumb)));
                        }else{
                            //no match video yet: show the empty view instead
                            emptyMatchView.setVisibility(View.VISIBLE);
                            matchVideoTitle.setVisibility(View.GONE);
                            matchVideoLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * show gender picker dialog
     */
    private void showGenderPicker(){
        if(genderDialog == null) {
            genderDialog = new OptionDialog(getContext());
            genderDialog.addOption("男");
            genderDialog.addOption("女");
            genderDialog.addOption("不限性别");
            genderDialog.setOptionListener(new OptionDialog.OptionListener() {
                @Override
                public void onOptionClick(int position, View v) {
                    switch (position) {
                        case 0:
                            sex = 1;
                            break;
                        case 1:
                            sex = 0;
                            break;
                        case 2:
                            sex = 2;
                            break;
                    }
                    sendEmptyMessage(filterUpdateWhat);
                    genderDialog.dismiss();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        genderDialog.show();
    }

    /**
     * Compares the current values with the originals. If nothing changed, it sets the result to
     * NEEDREFRESH false and finishes. Otherwise it shows the loading dialog and sends the range as
     * "min-max", so 23 and 50 give "23-50".
     */
    private void applyFilter(){
        if(originalSex == sex && originalMinAge == minAge && originalMaxAge == maxAge){
            Intent data = new Intent();
            data.putExtra("NEEDREFRESH", false);
            getActivity().setResult(Activity.RESULT_OK, data);
            finishActivity();
        }else {
            showLoading();
            ShowGuysApi.setUserConfig(sex, minAge + "-" + maxAge, new ResponseCallback<PlaceholderEntity>() {
                @Override
                public void onSuccess(PlaceholderEntity obj) {
                    // Both callbacks switch to the main thread through MainThread.post before
                    // touching the session user, the views and the activity.
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Updating the originals and the session user keeps this screen and
                            // other readers of the session in step with the saved filter.
                            originalSex = sex;
                            originalMinAge = minAge;
                            originalMaxAge = maxAge;
                            UserSession.getPreferences().getUser().setMatchGender(sex);
                            UserSession.getPreferences().getUser().setMatchAgeLeast(minAge);
                            UserSession.getPreferences().getUser().setMatchAgeMost(maxAge);
                            ToastUtils.show("更改设置信息成功");
                            // The result carries the new filter and NEEDREFRESH true back to the
                            // calling activity.
                            Intent data = new Intent();
                            data.putExtra("FILTERSEX", sex);
                            data.putExtra("FILTERMINAGE", minAge);
                            data.putExtra("FILTERMAXAGE", maxAge);
                            data.putExtra("NEEDREFRESH", true);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            hideLoading();
                            finishActivity();
                        }
                    });
                }

                @Override
                public void onError(int code) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // On error nothing is saved locally, and the screen still closes with
                            // NEEDREFRESH false.
                            ToastUtils.show("更改设置失败");
                            Intent data = new Intent();
                            data.putExtra("NEEDREFRESH", false);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            hideLoading();
                            finishActivity();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void finishActivity() {
        if(refreshNeeded) {
            Intent intent = new Intent();
            intent.putExtra("NEEDREFRESH", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        super.finishActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sg_rl_gender:
                showGenderPicker();
                break;
            // When there is no match video, the empty view opens the song picker.
            case R.id.sg_fl_emptymatchvideo:
                ActivityNavigator.openPickSongPage(getContext());
                break;
            case R.id.sg_ll_matchvideo:
                // Opens the user's works at the current video hash, falls back to the new-video
                // hash, and otherwise shows a toast; the user id is narrowed to int.
                if (!TextUtils.isEmpty(user.getVideoHash())) {
                    ActivityNavigator.startActivity(getContext(), MoreWorksFragment.class, MoreWorksFragment.newArguments((int)user.getUserId(), user.getVideoHash()));
                } else {
                    if(!TextUtils.isEmpty(user.getNewVideoHash())) {
                        ActivityNavigator.startActivity(getContext(), MoreWorksFragment.class, MoreWorksFragment.newArguments((int)user.getUserId(), user.getNewVideoHash()));
                    }else{
                        ToastUtils.show("没有已拍摄的视频");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the loading dialog once, with outside taps not cancelling it. It is shown only while
     * the activity is not finishing and the dialog is not already showing.
     */
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!getActivity().isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing, so a call when none was shown does nothing.
     */
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
