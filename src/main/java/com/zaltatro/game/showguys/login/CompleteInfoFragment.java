/*
 * Lets the user review and edit a profile (nickname, gender, region, birthday and a chosen song)
 * and submits it to the server. onViewCreated wires every row and button to the one onClick
 * handler and prefills the text views from the session user. Each row opens a dialog, except the
 * song row, which opens another screen whose result comes back through onActivityResult. The text
 * views hold the edited state: submitUserInfo reads them back, maps the gender label to a number,
 * splits the "province city" text and posts a ProfileForm through ShowGuysApi.bindUserInfo. On
 * success code 1 the session user is updated, saved to preferences and the database, and the
 * activity finishes with result 1; the back button finishes with result 3.
 */
package com.zaltatro.game.showguys.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.UserResponse;
import com.zaltatro.game.showguys.app.ui.widgets.BirthdayDialog;
import com.zaltatro.game.showguys.app.ui.widgets.GenderDialog;
import com.zaltatro.game.showguys.app.ui.widgets.NicknameDialog;
import com.zaltatro.game.showguys.app.ui.widgets.RegionPickerDialog;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.userinfo.model.ProfileForm;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.fragment.FavMusicFragment;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.LoadingDialog;

public class CompleteInfoFragment extends BaseFragment implements View.OnClickListener{

    /**
     * A new dialog is built on each open unless the previous one is still showing; see
     * showBirthdayDialog.
     */
    private BirthdayDialog birthdayDialog;
    /**
     * Replaced on every open; the selection callback reads the chosen province and city back from
     * whatever this field holds.
     */
    private RegionPickerDialog zoneDialog;
    private View birthdayRow;
    private View musicTagRow;
    private View genderRow;
    private View nicknameRow;
    private View zoneRow;
    private TextView birthdayText;
    private TextView musicTagText;
    private TextView genderText;
    private TextView nicknameText;
    private TextView zoneText;
    /**
     * Rebuilt on every showGenderDialog call; each listener dismisses the instance this field
     * holds at click time.
     */
    private GenderDialog genderDialog;
    /**
     * Created once and reused; its labels and listeners are set again on every open.
     */
    private NicknameDialog nicknameDialog;
    /**
     * Start from the session user and are overwritten by the song screen's result; submitUserInfo
     * sends them as they stand, null included.
     */
    private String songFileName;
    private String songHash;
    /**
     * Session user read by fillUserInfo; when it is null, a successful submit finishes the
     * activity without storing anything locally.
     */
    private User user;
    private View backButton;
    private Button confirmButton;
    /**
     * Created on the first showLoading call and reused for every later submit.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the root's layout parameters from the container are not
        // applied.
        return inflater.inflate(R.layout.sg_fragment_complateinfo,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        birthdayRow = view.findViewById(R.id.sg_rl_user_birthday);
        musicTagRow = view.findViewById(R.id.sg_rl_user_music_tag);
        genderRow = view.findViewById(R.id.sg_rl_user_gender);
        nicknameRow = view.findViewById(R.id.sg_rl_user_nickname);
        zoneRow = view.findViewById(R.id.sg_rl_user_zone);
        backButton =view.findViewById(R.id.sg_complate_info_btn_back);
        confirmButton =(Button) view.findViewById(R.id.sg_btn_userinfo_confirm);
        birthdayText = (TextView) view.findViewById(R.id.sg_tv_birthday);
        musicTagText = (TextView) view.findViewById(R.id.sg_tv_music_tag);
        genderText = (TextView) view.findViewById(R.id.sg_tv_gender);
        nicknameText = (TextView) view.findViewById(R.id.sg_tv_nickname);
        zoneText = (TextView) view.findViewById(R.id.sg_tv_zone);


        // All seven clickable views share this fragment as listener, and onClick tells them apart
        // by view id.
        musicTagRow.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        zoneRow.setOnClickListener(this);
        genderRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Must run after the text views are bound above, since it writes into them.
        fillUserInfo();
    }

    /**
     * Copies the session user into the text views, leaving a view's layout text in place when the
     * matching field is empty. Sex 1 shows "男", 0 shows "女" and any other value "不限性别", and an
     * empty birthday shows "1990-08-08", so whenever a user exists the gender and birthday views
     * are always filled.
     */
    private void fillUserInfo() {
        user= UserSession.getPreferences().getUser();
        if (user!=null){
            String genderStr="";
            if (user.getSex()==1){
                genderStr="男";
            }else if (user.getSex()==0){
                genderStr="女";
            }else {
                genderStr="不限性别";
            }

            String birthday="";
            if (TextUtils.isEmpty(user.getBirthday())){
                birthday="1990-08-08";
            }else {
                birthday=user.getBirthday();
            }
            // The song fields are copied even when empty, so a submit without picking a new song
            // sends the stored values again.
            songFileName = user.getSongFileName();
            songHash = user.getSongHash();
            if (!TextUtils.isEmpty(user.getNickName())){
                nicknameText.setText(user.getNickName());
            }
            // Both parts are needed; they are joined with one space, the separator submitUserInfo
            // splits on. Province "A" and city "B" show as "A B".
            if (!TextUtils.isEmpty(user.getProvince())&&!TextUtils.isEmpty(user.getCity())) {
                zoneText.setText(user.getProvince() + " " + user.getCity());
            }
            if (!TextUtils.isEmpty(genderStr)){
                genderText.setText(genderStr);
            }
            if (!TextUtils.isEmpty(birthday)){
                birthdayText.setText(birthday);
            }
            if (!TextUtils.isEmpty(songFileName)){
                musicTagText.setText(songFileName);
            }
        }
    }

    /**
     * Acts only on request code 18, the code chooseMusicTag starts the song screen with; a result
     * that is not RESULT_OK keeps the current song.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 18) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // Both extras replace the stored values, so a returned intent that lacks one sets that
            // field to null.
            songHash = data.getStringExtra("songHash");
            songFileName = data.getStringExtra("songFileName");
            // Drops everything up to the first "-" plus the next character. For example, "Artist -
            // Title": the dash is at 7, so text starts at 9 and shows "Title". Without a dash, the
            // whole name shows.
            musicTagText.setText(User.songNameOf(songFileName));
        }
    }
    /**
     * Dispatches on the clicked view's id; an id that matches none of the branches does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sg_rl_user_nickname) {
            showNicknameDialog();
        } else if (id == R.id.sg_rl_user_gender) {
            showGenderDialog();
        } else if (id == R.id.sg_rl_user_zone) {
            showZoneDialog();
        } else if (id == R.id.sg_rl_user_music_tag) {
            chooseMusicTag();
        } else if (id == R.id.sg_rl_user_birthday) {
            showBirthdayDialog();
        }else if (id == R.id.sg_complate_info_btn_back) {
            // The result is set before finishing so the caller receives 3; nothing entered on this
            // screen is sent or saved.
            getActivity().setResult(3);
            finishActivity();
        }else if (id == R.id.sg_btn_userinfo_confirm) {
            submitUserInfo();
        }
    }


    /**
     * Returns early if the activity is finishing. The dialog is not cancelable, so only its two
     * buttons close it.
     */
    private void showNicknameDialog() {
        if (getActivity().isFinishing()) {
            return;
        } else if (nicknameDialog == null) {
            nicknameDialog = new NicknameDialog(getActivity());
        }

        nicknameDialog.setTitleText("修改昵称");
        nicknameDialog.setCancelText("取消");
        nicknameDialog.setOkText("确定");
        nicknameDialog.setCancelable(false);
        nicknameDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameDialog.hideKeyboard();
                nicknameDialog.dismiss();
            }
        });
        nicknameDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameDialog.hideKeyboard();
                String nickNameStr= nicknameDialog.getNickname();
                // An empty nickname keeps the dialog open and shows a toast; otherwise only the
                // text view changes, and the value reaches the server at submit.
                if (TextUtils.isEmpty(nickNameStr)) {
                    ToastUtils.show("昵称不能为空");
                } else {
                    nicknameText.setText(nickNameStr);
                    nicknameDialog.dismiss();
                }
            }
        });
        nicknameDialog.show();
    }

    /**
     * Each choice writes one of the three labels that submitUserInfo maps back to 1, 0 or 2.
     */
    private void showGenderDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        genderDialog = new GenderDialog(getActivity());
        genderDialog.setOnMaleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderText.setText("男");
                genderDialog.dismiss();
            }
        });
        genderDialog.setOnFemaleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderText.setText("女");
                genderDialog.dismiss();
            }
        });
        genderDialog.setOnUnspecialListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderText.setText("不限性别");
                genderDialog.dismiss();
            }
        });
        genderDialog.show();
    }

    /**
     * The callback ignores its arguments and reads the selection from the dialog, joining province
     * and city with the single space that submitUserInfo later splits on.
     */
    private void showZoneDialog() {
        zoneDialog = new RegionPickerDialog(getActivity());
        zoneDialog.setCitySelectListener(new RegionPickerDialog.ZoneCallback() {
            @Override
            public void onCityChosen(String province, String city) {
                zoneText.setText(zoneDialog.getSelectedProvince() + " " + zoneDialog.getSelectedCity());
                zoneDialog.dismiss();
            }
        });
        zoneDialog.show();
    }

    /**
     * The showing check stops a second tap from stacking dialogs. The dialog always starts at
     * "1990-08-08" rather than the birthday on screen, and it gets the current device time,
     * formatted by CommonUtils.formatDate, through setServerTime.
     */
    private void showBirthdayDialog() {
        if (birthdayDialog == null || !birthdayDialog.isShowing()) {
            birthdayDialog = new BirthdayDialog(getActivity());
            birthdayDialog.setServerTime(CommonUtils.formatDate(System.currentTimeMillis()));
            Logger.logValue("unixtime",birthdayDialog.serverTime);
            birthdayDialog.setBirthday("1990-08-08");
            birthdayDialog.setBirthdaySetListener(new BirthdayDialog.BirthdayCallback() {
                @Override
                public void onBirthdaySet() {
                    // The chosen date is only displayed here; it is sent with the other fields at
                    // submit.
                    birthdayText.setText(birthdayDialog.getBirthday());
                }
            });
            birthdayDialog.show();
        }
    }

    /**
     * Opens the FavMusicFragment screen through ActivityNavigator with request code 18, the code
     * onActivityResult checks.
     */
    private void chooseMusicTag() {
        ActivityNavigator.startActivityForResult(getActivity(), FavMusicFragment.class, null,18);
    }

    /**
     * Builds the form from the text views rather than from the user object, so whatever the
     * dialogs last wrote is what gets sent. The strings and zone parts are final because the
     * success callback reuses them to update the session user.
     */
    private void submitUserInfo() {
        ProfileForm confirmInfo=new ProfileForm();
        confirmInfo.setSongFileName(songFileName);
        confirmInfo.setSongHash(songHash);
        final String nickNameStr=nicknameText.getText().toString();
        confirmInfo.setNickname(nickNameStr);
        final String birthdayStr=birthdayText.getText().toString();
        confirmInfo.setBirthday(birthdayStr);
        // String.split never returns null; text with no space gives a one-element array, so
        // province and city stay unset. "A B" gives province "A" and city "B", and "A B C" still
        // uses only the first two parts.
        final String[] area=zoneText.getText().toString().split(" ");
        if (area!=null&&area.length>=2){
            confirmInfo.setCity(area[1]);
            confirmInfo.setProvince(area[0]);
        }
        final String genderStr=genderText.getText().toString();
        // "男" maps to 1 and "女" to 0, which reverses fillUserInfo for those values; any other
        // text, including an unset view, maps to 2.
        int gender=0;
        if (genderStr.equals("男")){
            gender=1;
        }else if(genderText.getText().toString().equals("女")){
            gender=0;
        }else {
            gender=2;
        }
        confirmInfo.setGender(gender);

        // The loading dialog stays up until the success or error callback hides it.
        showLoading();
        ShowGuysApi.bindUserInfo(confirmInfo, new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(final UserResponse response) {
                // The UI work runs inside a Runnable passed to the fragment's post method.
                post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Any code other than 1 shows the server's message, if there is one, and
                        // leaves the screen open for another try.
                        if (response.getCode() != 1) {
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                ToastUtils.show(response.getMessage());
                            }
                            return;
                        }else {
                            if (user == null) {
                                getActivity().setResult(1);
                                finishActivity();
                                return;
                            }
                            UserDao.getSqlBuilder().clearLoginStatus();
                            user.setLoginStatus(1);
                            // Each field below overwrites the user only when the submitted value
                            // is non-empty, so an empty input keeps the stored value; the zone is
                            // copied only when the split gave at least two parts.
                            if (!TextUtils.isEmpty(songFileName)) {
                                user.setSongFileName(songFileName);
                                user.setSongName(User.songNameOf(songFileName));
                            }
                            if (area!=null&&area.length>=2){
                                user.setCity(area[1]);
                                user.setProvince(area[0]);
                            }
                            if (!TextUtils.isEmpty(songHash)) {
                                user.setSongHash(songHash);
                            }
                            if (!TextUtils.isEmpty(nickNameStr)) {
                                user.setNickName(nickNameStr);
                            }
                            if (!TextUtils.isEmpty(birthdayStr)) {
                                user.setBirthday(birthdayStr);
                            }
                            // getText never gives null here, so this runs whenever the label is
                            // non-empty and uses the same mapping as the form.
                            if (!TextUtils.isEmpty(genderStr)) {
                                int sex=0;
                                if (genderStr.equals("男")){
                                    sex=1;
                                }else if(genderText.getText().toString().equals("女")){
                                    sex=0;
                                }else {
                                    sex=2;
                                }
                                user.setSex(sex);
                            }
                            // The updated user is written to preferences, then upserted in the
                            // database, before the activity finishes with result 1.
                            UserSession.getPreferences().setUser(user);
                            UserDao.getSqlBuilder().upsertUser(user);
                            getActivity().setResult(1);
                            finishActivity();
                        }

                    }
                });
            }

            @Override
            public void onError(int networkCode) {
                // A network failure only hides the loading dialog; the screen stays open and no
                // message is shown.
                hideLoading();
            }
        });
    }

    /**
     * Does nothing visible if the activity is finishing or the dialog is already showing, so a
     * second call while loading adds no dialog.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!getActivity().isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
