/*
 * Shows the signed-in user's profile and lets each field be edited in place. The user is read from
 * UserSession, and refreshUserInfo copies it into the labels, the avatar and the hobby tag cloud.
 * Tapping a row either opens a dialog or starts another screen for a result. Every chosen value
 * goes to the presenter right after showLoading. onUpdateSuccess hides the loading dialog and
 * redraws from the session. The avatar takes its own path: a camera shot or an album pick goes to
 * a crop step, and the cropped file is read and sent as text.
 */
package com.zaltatro.game.showguys.personalHome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.BirthdayDialog;
import com.zaltatro.game.showguys.app.ui.widgets.NicknameDialog;
import com.zaltatro.game.showguys.app.ui.widgets.OptionDialog;
import com.zaltatro.game.showguys.app.ui.widgets.PhotoDialog;
import com.zaltatro.game.showguys.app.ui.widgets.RegionPickerDialog;
import com.zaltatro.game.showguys.data.storage.StoragePaths;
import com.zaltatro.game.showguys.personalHome.contract.ActionContract;
import com.zaltatro.game.showguys.personalHome.model.UserRepository;
import com.zaltatro.game.showguys.personalHome.lists.HobbyTagAdapter;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.personalHome.presenter.ProfileEditPresenter;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.ui.base.BaseTitleFragment;
import com.zaltatro.game.showguys.utils.ActivityNavigator;
import com.zaltatro.game.showguys.utils.CommonUtils;
import com.zaltatro.game.showguys.utils.ImageLoader;
import com.zaltatro.game.showguys.utils.NetworkUtils;
import com.zaltatro.game.showguys.utils.PhotoUtils;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.util.FileUtils2;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.util.MainThread;
import com.zaltatro.showguys.framework.widget.LoadingDialog;
import com.zaltatro.showguys.framework.widget.OverlayImageView;
import com.zaltatro.showguys.framework.widget.tagview.TagCloudLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息
 */
public class PersonInfoFragment extends BaseTitleFragment implements View.OnClickListener, ActionContract.ActionView {

    /**
     * Built on the first showLoading call and reused after that; each presenter update call comes
     * right after showLoading, and onUpdateSuccess dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Snapshot of the session user that refreshUserInfo draws from; it is replaced in initViews
     * and onResume, while onUpdateSuccess reads its own local copy instead.
     */
    User user;

    /**
     * Tappable rows; onClick tells them apart by view id.
     */
    private RelativeLayout headLayout, nicknameLayout, zoneLayout, genderLayout, birthdayLayout, signatureLayout,
            professionLayout, hobbyRowLayout, favMusicLayout, companyLayout;
    private OverlayImageView avatarView;

    /**
     * Value labels beside each row; the two hint views are shown only when the signature or the
     * hobby list is empty.
     */
    private TextView tvNickname, tvZone, tvGender, tvBirthday, tvSignature, tvSignatureHint, tvFavMusic, tvProfession, tvHobbyHint, tvCompany;

    /**
     * 兴趣爱好标签集合
     */
    private TagCloudLayout hobbyLayout;

    /**
     * Backing data for the tag cloud, cleared and refilled by showHobbies.
     */
    private HobbyTagAdapter hobbyAdapter;

    /**
     * Built once on first use and reused, so its option listener is attached only once.
     */
    private OptionDialog genderDialog;

    /**
     * A new dialog is made on each showAvatarPicker call; the capture and pick listeners dismiss
     * whichever one the field holds at that moment.
     */
    private PhotoDialog photoDialog;
    /**
     * A new dialog is made on each showRegionPicker call; its callback reads the chosen province
     * and city back through this field.
     */
    private RegionPickerDialog regionDialog;

    /**
     * Replaced only when no birthday dialog is showing, so the callback's reference to the field
     * still points at the visible dialog.
     */
    private BirthdayDialog birthdayDialog;

    /**
     * Set in onViewCreated with this fragment as the view; every update call in this class goes
     * through it.
     */
    ActionContract.ActionCallback presenter;

    /**
     * The title is set, the presenter is built with a fresh UserRepository, and the views are
     * bound and filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleView().setText("编辑资料");
        presenter = new ProfileEditPresenter(this, new UserRepository());
        initViews();
    }

    /**
     * The screen is redrawn from the field user, which this call reads again from the session, so
     * edits made here or in other screens are shown.
     */
    @Override
    public void onResume(){
        super.onResume();
        user = UserSession.getPreferences().getUser();
        refreshUserInfo();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.sg_fragment_person_info;
    }

    /**
     * Looks up every view from the content layout, makes this fragment the click listener for all
     * ten rows, then fills the screen from the session; onResume runs the same fill again.
     */
    private void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_head);
        nicknameLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_nickname);
        zoneLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_zone);
        genderLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_gender);
        birthdayLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_birthday);
        signatureLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_signature);
        professionLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_profession);
        hobbyRowLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_hobby);
        favMusicLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_fav_music);
        companyLayout = (RelativeLayout) findViewById(R.id.sg_rl_user_company);

        avatarView = (OverlayImageView) findViewById(R.id.sg_iv_useravatar);

        tvNickname = (TextView) findViewById(R.id.sg_tv_nickname);
        tvSignature = (TextView) findViewById(R.id.sg_tv_signature);
        tvSignatureHint = (TextView) findViewById(R.id.sg_tv_signature_hint);
        tvBirthday = (TextView) findViewById(R.id.sg_tv_birthday);
        tvGender = (TextView) findViewById(R.id.sg_tv_gender);
        tvZone = (TextView) findViewById(R.id.sg_tv_zone);
        tvFavMusic = (TextView) findViewById(R.id.sg_tv_fav_music);
        tvProfession = (TextView) findViewById(R.id.sg_tv_profession);
        tvCompany = (TextView) findViewById(R.id.sg_tv_company);
        tvHobbyHint = (TextView) findViewById(R.id.sg_tv_hobby_hint);

        // The adapter must be attached before showHobbies runs, since showHobbies only changes the
        // adapter's data and notifies it.
        hobbyLayout = (TagCloudLayout) findViewById(R.id.sg_layout_tag_hobby);
        hobbyAdapter = new HobbyTagAdapter(getActivity());
        hobbyLayout.setAdapter(hobbyAdapter);

        headLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        zoneLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);
        hobbyRowLayout.setOnClickListener(this);
        favMusicLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);

        user = UserSession.getPreferences().getUser();
        refreshUserInfo();
    }

    /**
     * Nickname, zone, gender, birthday, avatar and company are edited in dialogs here. Music,
     * profession and hobby open screens for a result, and onActivityResult handles those by
     * request code. The signature screen gets no result; its change appears when onResume reads
     * the session again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sg_rl_user_nickname:
                showNicknameDialog();
                break;
            case R.id.sg_rl_user_zone:
                showRegionPicker();
                break;
            case R.id.sg_rl_user_gender:
                showGenderPicker();
                break;
            case R.id.sg_rl_user_birthday:
                showBirthdayPicker();
                break;
            case R.id.sg_rl_user_head:
                showAvatarPicker();
                break;
            case R.id.sg_rl_user_fav_music:
                ActivityNavigator.startActivityForResult(getActivity(), FavMusicFragment.class, null, SCAN_MODIFY_FAV_MUSIC);
                break;
            case R.id.sg_rl_user_profession:
                ActivityNavigator.startActivityForResult(getActivity(), ProfessionFragment.class, null, SCAN_MODIFY_PROFESSION);
                break;
            case R.id.sg_rl_user_company:
                showCompanyDialog();
                break;
            case R.id.sg_rl_user_hobby:
                ActivityNavigator.startActivityForResult(getActivity(), HobbyEditFragment.class, null, SCAN_MODIFY_HOBBY);
                break;
            case R.id.sg_rl_user_signature:
                ActivityNavigator.startActivity(getActivity(), SignatureEditFragment.class);
                break;
            default:
                break;
        }
    }

    private NicknameDialog nicknameDialog;
    private NicknameDialog companyDialog;

    /**
     * Opens a new birthday dialog only if none is showing, so repeated taps do not stack dialogs.
     * The dialog's server time comes from the device clock, and its start value is the fixed date
     * shown, not the user's stored birthday.
     */
    public void showBirthdayPicker() {
        if (birthdayDialog == null || !birthdayDialog.isShowing()) {
            birthdayDialog = new BirthdayDialog(getActivity());
            birthdayDialog.setServerTime(CommonUtils.formatDate(System.currentTimeMillis()));
            Logger.debug("unixtime", birthdayDialog.serverTime);
            birthdayDialog.setBirthday("1990-08-08");
            birthdayDialog.updateTitle("1990-08-08");
            birthdayDialog.setBirthdaySetListener(new BirthdayDialog.BirthdayCallback() {
                @Override
                public void onBirthdaySet() {
                    showLoading();
                    // Reads the picked date back from the field, which still holds this dialog
                    // because it is replaced only when no dialog is showing.
                    presenter.updateBirthday(birthdayDialog.getBirthday());

                }
            });
            birthdayDialog.show();
        }
    }

    /**
     * The camera is told to write to avatarDir/temp.png. onActivityResult reads that file back
     * under REQUEST_PICTURE_FROM_CAPTURE.
     */
    private View.OnClickListener captureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", Uri.fromFile(new File(StoragePaths.avatarDir, "temp.png")));
            // Starting the intent throws if no app handles it; the error is only printed and the
            // picker dialog is still dismissed.
            try {
                startActivityForResult(intent, REQUEST_PICTURE_FROM_CAPTURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            photoDialog.dismiss();
        }
    };

    /**
     * Closes the picker, then asks for any image from external media; the chosen item's URI comes
     * back as the intent data under REQUEST_PICTURE_FROM_ALBUM.
     */
    private View.OnClickListener pickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            photoDialog.dismiss();

            Intent intent = new Intent("android.intent.action.PICK", null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(intent, REQUEST_PICTURE_FROM_ALBUM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a fresh picker dialog on each call and wires take-photo, album and cancel; the cancel
     * button only dismisses it.
     */
    public void showAvatarPicker() {

        photoDialog = new PhotoDialog(getActivity());
        photoDialog.setOnTakePhotoListener(captureListener);
        photoDialog.setOnAlbumListener(pickListener);
        photoDialog.setOnCancelModifyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();

    }

    /**
     * Does nothing while the activity is finishing or absent; otherwise it shows the one shared
     * two-option dialog.
     */
    public void showGenderPicker() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (genderDialog == null) {
                genderDialog = new OptionDialog(getActivity());
                genderDialog.addOption("男");
                genderDialog.addOption("女");
                genderDialog.setOptionListener(new OptionDialog.OptionListener() {
                    @Override
                    public void onCancel() {
                        
                    }

                    @Override
                    public void onOptionClick(int i, View view) {
                        // Option index 0 ("男") is sent as sex 1 and index 1 ("女") as sex 0, the
                        // same mapping refreshUserInfo uses to draw the label. The label changes
                        // before the network check; without a connection the method returns before
                        // dismiss, so the dialog stays open.
                        switch (i) {
                            case 0:
                                tvGender.setText("男");
                                showLoading();
                                if (!NetworkUtils.isNetworkAvailable(getActivity())){
                                    hideLoading();
                                    ToastUtils.show("请检查网络连接");
                                    return;
                                }
                                presenter.updateGender(1);
                                break;
                            case 1:
                                tvGender.setText("女");
                                showLoading();
                                if (!NetworkUtils.isNetworkAvailable(getActivity())){
                                    hideLoading();
                                    ToastUtils.show("请检查网络连接");
                                    return;
                                }
                                presenter.updateGender(0);
                                break;
                        }
                        genderDialog.dismiss();
                    }
                });
            }
            genderDialog.show();
        }
    }

    /**
     * The callback writes province and city with a space between them, for example "P C".
     * refreshUserInfo and onUpdateSuccess write them with no space ("PC"), so the label's form
     * changes after the update succeeds.
     */
    public void showRegionPicker() {
        regionDialog = new RegionPickerDialog(getActivity());
        regionDialog.setCitySelectListener(new RegionPickerDialog.ZoneCallback() {
            @Override
            public void onCityChosen(String province, String city) {
                tvZone.setText(regionDialog.getSelectedProvince() + " " +regionDialog.getSelectedCity());
                showLoading();
                // Without a connection the callback returns before dismiss, leaving the picker
                // open with the label already changed.
                if (!NetworkUtils.isNetworkAvailable(getActivity())){
                    hideLoading();
                    ToastUtils.show("请检查网络连接");
                    return;
                }
                presenter.updateZone(province, city);
                regionDialog.dismiss();
            }
        });
        regionDialog.show();
    }

    /**
     * The dialog object is reused, but its texts and both listeners are set again on each call. It
     * cannot be cancelled, so only its two buttons close it.
     */
    public void showNicknameDialog() {
        if (!getActivity().isFinishing()) {
            if (nicknameDialog == null) {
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
                    String nickName = nicknameDialog.getNickname();
                    // isEmpty catches both null and "", but text made only of spaces gets through.
                    if (TextUtils.isEmpty(nickName)) {
                        ToastUtils.show("昵称不能为空");
                        return;
                    }
                    tvNickname.setText(nickName);
                    // On this path the dialog stays open and the label already shows the new name.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())){
                        ToastUtils.show("请检查网络连接");
                        return;
                    }
                    nicknameDialog.dismiss();
                    // The loading dialog and the update start 500 ms after the input dialog
                    // closes, not at once.
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                            presenter.updateNickname(nickName);
                        }
                    }, 500);
                }
            });
            nicknameDialog.show();
        }
    }

    /**
     * Reuses the nickname dialog type for the company field; getNickname returns whatever text was
     * typed, and the checks and the 500 ms delay follow the nickname flow.
     */
    public void showCompanyDialog(){
        if (!getActivity().isFinishing()) {
            if (companyDialog == null) {
                companyDialog = new NicknameDialog(getActivity());
            }
            companyDialog.setTitleText("修改公司信息");
            companyDialog.setCancelText("取消");
            companyDialog.setOkText("确定");
            companyDialog.setCancelable(false);
            companyDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    companyDialog.hideKeyboard();
                    companyDialog.dismiss();
                }
            });

            companyDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    companyDialog.hideKeyboard();
                    final String company = companyDialog.getNickname();
                    if (TextUtils.isEmpty(company)) {
                        ToastUtils.show("公司信息不能为空");
                        return;
                    }
                    tvCompany.setText(company);
                    if (!NetworkUtils.isNetworkAvailable(getActivity())){
                        ToastUtils.show("请检查网络连接");
                        return;
                    }
                    companyDialog.dismiss();
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                            presenter.updateCompany(company);
                        }
                    }, 500);
                }
            });
            companyDialog.show();
        }
    }

    /**
     * Creates the dialog on first use and blocks closing by outside touch. It does not show while
     * the activity is finishing or while already visible, so back-to-back calls give one dialog.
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

    /**
     * Codes 1 to 3 drive the avatar flow and 18, 19 and 32 the result screens; all are distinct,
     * so each one matches only one branch in onActivityResult.
     */
    private static final int REQUEST_PICTURE_FROM_CAPTURE = 1;

    // 相册获取
    private static final int REQUEST_PICTURE_FROM_ALBUM = 2;

    /**
     * Handled in onActivityResult as the result of cropping; the new icon is read from
     * StoragePaths.userIconPath.
     */
    private static final int REQUEST_PICTURE_CUT = 3;

    /**
     * Request code for the favourite-music screen; its result carries "songHash" and
     * "songFileName".
     */
    private static final int SCAN_MODIFY_FAV_MUSIC = 18;

    private static final int SCAN_MODIFY_PROFESSION = 19;

    private static final int SCAN_MODIFY_HOBBY = 32;

    /**
     * A cancelled result ends here. The checks below are separate ifs tested in turn, and -1 is
     * the value of RESULT_OK. Camera and album results both go to PhotoUtils.cropImage, and
     * REQUEST_PICTURE_CUT handles the cropped icon.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);
        Logger.debug("person onActivityResult", "  reqcode  " + reqCode + "  resultcode  " + resultCode);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // 相机修改头像,设置图片
        if (reqCode == REQUEST_PICTURE_FROM_CAPTURE && resultCode == -1) {
            // Reads the same file the capture intent wrote; this path matches that one only when
            // avatarDir ends with a path separator.
            String path = StoragePaths.avatarDir + "temp.png";
            // A non-zero EXIF rotation, for example 90, makes the file be turned by -90 and
            // rewritten before cropping; with 0 the file URI goes straight to the crop step.
            int degree = PhotoUtils.readPictureDegree(path);
            Logger.debug("person onActivityResult", "  drgee" + degree);
            Uri uri = degree != 0 ? this.executePhoto(path, -degree) : Uri.fromFile(new File(path));
            PhotoUtils.cropImage(this, uri);
        }

        // 相册修改头像,剪切图片
        if (reqCode == REQUEST_PICTURE_FROM_ALBUM && resultCode == -1) {
            // The album app returns the chosen image's URI as the intent data.
            PhotoUtils.cropImage(this, intent.getData());
        }

        // 新图像设置
        if (reqCode == REQUEST_PICTURE_CUT && resultCode == -1) {
            // If reading the icon file throws, content stays "" and that empty string is still
            // passed to updateAvatar.
            String content = "";
            try {
                content = FileUtils2.readFileEncoded(StoragePaths.userIconPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The local cropped file is shown right away, before the presenter sends it.
            ImageLoader.loadSimple(avatarView.getIvOverlay(), StoragePaths.userIconPath);
            showLoading();
            presenter.updateAvatar(content);
        }

        if (reqCode == SCAN_MODIFY_FAV_MUSIC && resultCode == Activity.RESULT_OK) {
            String song_hash = intent.getStringExtra("songHash");
            String song_name = intent.getStringExtra("songFileName");
            showLoading();
            presenter.updateFavMusic(song_hash, song_name);
        }

        // The profession screen returns its choice under the "profession" extra.
        if (reqCode == SCAN_MODIFY_PROFESSION && resultCode == Activity.RESULT_OK) {
            String profession = intent.getStringExtra("profession");
            showLoading();
            presenter.updateProfession(profession);
        }
        if (reqCode == SCAN_MODIFY_HOBBY && resultCode == Activity.RESULT_OK) {
            // The list is joined with commas and the last comma is cut. For example, ["a","b","c"]
            // builds "a,b,c," and is cut to "a,b,c", while an empty list gives "". showHobbies
            // splits this same format on ",".
            ArrayList<String> hobby = intent.getStringArrayListExtra("hobbies");

            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < hobby.size(); i++){
                stringBuilder.append(hobby.get(i));
                stringBuilder.append(",");
            }

            String hb = stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";

            Logger.debug("Hobby", hb);

            showLoading();
            presenter.updateHobby(hb);
        }
    }

    /**
     * Decodes the photo, turns it by degree, and saves it as PNG over the same path; PNG is
     * lossless, so the quality value 100 has no effect. The file URI is returned even if the write
     * failed, and the crop step then gets the file as it was.
     */
    private Uri executePhoto(String path, int degree) {
        Logger.debug("person onActivityResult", "executePhoto");
        Bitmap bitmap = this.decodeBitmap(path);
        // The turned photo is written back over the file, so the crop screen reads it upright.
        try (FileOutputStream out = new FileOutputStream(path)) {
            PhotoUtils.rotateBitmap(bitmap, degree).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * decodeFile returns null when the file cannot be decoded, and that null is returned to the
     * caller.
     */
    private Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return bitmap;
    }

    /**
     * Left empty; the presenter field is assigned directly in onViewCreated.
     */
    @Override
    public void setPresenter(ActionContract.ActionCallback presenter) {

    }

    /**
     * 资料修改完成后按会话中的用户刷新界面
     */
    @Override
    public void onUpdateSuccess() {
        hideLoading();
        // The local variable hides the field user, so the field keeps the older snapshot until the
        // next onResume.
        User user = UserSession.getPreferences().getUser();
        if (user != null) {
            tvNickname.setText(user.getNickName());
            // Here nickname, zone and avatar are redrawn with no emptiness checks, unlike
            // refreshUserInfo.
            tvZone.setText(user.getProvince() + user.getCity());
            if (user.getSex() == 1)
                tvGender.setText("男");
            if (user.getSex() == 0)
                tvGender.setText("女");

            ImageLoader.loadSimple(avatarView.getIvOverlay(), user.getHeadUrl());

            if (!TextUtils.isEmpty(user.getSignature())) {
                tvSignature.setText(user.getSignature());
                tvSignatureHint.setVisibility(View.GONE);
            } else {
                tvSignature.setText("");
                tvSignatureHint.setVisibility(View.VISIBLE);
            }

            tvFavMusic.setText(user.getSongName());
            tvProfession.setText(user.getProfession());
            tvCompany.setText(user.getCompanyInfo());

            if (!TextUtils.isEmpty(user.getBirthday())) {
                tvBirthday.setText(user.getBirthday());
            }
            if (!TextUtils.isEmpty(user.getInterestInfo())) {
                hobbyLayout.setVisibility(View.VISIBLE);
                tvHobbyHint.setVisibility(View.GONE);
                showHobbies(user);
            } else {
                hobbyLayout.setVisibility(View.GONE);
                tvHobbyHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws from the field user and does nothing when it is null. An empty nickname, province,
     * birthday or head URL leaves that view as it was. A sex value other than 0 or 1 leaves the
     * gender label unchanged.
     */
    public void refreshUserInfo() {

        if (user != null){
            if (!TextUtils.isEmpty(user.getNickName()))
                tvNickname.setText(user.getNickName());
            if (!TextUtils.isEmpty(user.getProvince()))
                tvZone.setText(user.getProvince() + (user.getCity() == null ? "" : user.getCity()));
            if (user.getSex() == 1)
                tvGender.setText("男");
            if (user.getSex() == 0)
                tvGender.setText("女");

            if (!TextUtils.isEmpty(user.getBirthday()))
                tvBirthday.setText(user.getBirthday());

            if (!TextUtils.isEmpty(user.getSignature())) {
                tvSignature.setText(user.getSignature());
                tvSignatureHint.setVisibility(View.GONE);
            } else {
                tvSignature.setText("");
                tvSignatureHint.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(user.getHeadUrl()))
                ImageLoader.loadSimple(avatarView.getIvOverlay(), user.getHeadUrl());

            tvFavMusic.setText(user.getSongName());
            tvProfession.setText(user.getProfession());
            tvCompany.setText(user.getCompanyInfo());


            // Only one of the tag cloud and the hint is visible: tags when interest info has text,
            // otherwise the hint.
            if (!TextUtils.isEmpty(user.getInterestInfo())) {
                hobbyLayout.setVisibility(View.VISIBLE);
                tvHobbyHint.setVisibility(View.GONE);
                showHobbies(user);
            } else {
                hobbyLayout.setVisibility(View.GONE);
                tvHobbyHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the match-config-changed action; registerActions adds this same action string to its
     * list.
     */
    @Override
    public void onFinish() {
        sendAction("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_MATCH_CONFIG_CHANGED");
    }

    /**
     * Adds the match-config-changed action to the list passed down by the base class after the
     * base class fills its own entries.
     */
    @Override
    protected void registerActions(ArrayList<String> actions) {
        super.registerActions(actions);
        actions.add("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_MATCH_CONFIG_CHANGED");
    }

    /**
     * Clears the adapter's data and splits the interest info on "," (for example "a,b" gives the
     * tags a and b). The data is refilled and the adapter notified only when the info is
     * non-empty; both callers check that before calling.
     */
    private void showHobbies(User user) {
        hobbyAdapter.getData().clear();
        ArrayList<String> strings = new ArrayList<>();
        if (!TextUtils.isEmpty(user.getInterestInfo())){
            String[] data = TextUtils.split(user.getInterestInfo(), ",");
            if (data.length > 0){
                for (int i = 0; i < data.length; i++){
                    strings.add(data[i]);
                }
            }
            hobbyAdapter.getData().addAll(strings);
            hobbyAdapter.notifyDataSetChanged();
        }
    }
}
