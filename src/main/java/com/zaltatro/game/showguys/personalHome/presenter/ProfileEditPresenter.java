/*
 * Turns profile edits from the view into server requests and, once a request succeeds, copies the
 * new values into the locally held User. Most edits put one or two named fields into a HashMap and
 * send it through model.updateProfile, whose PlaceholderEntity reply is never read, so the stored
 * values are the caller's own arguments. The avatar edit goes through model.updateSignature
 * instead and stores the head URL taken from the HeadUrlResponse. Each successful edit ends with
 * view.onUpdateSuccess, while failures show the server message as a toast and leave the User
 * untouched, with the music edit handled differently as noted there.
 */
package com.zaltatro.game.showguys.personalHome.presenter;

import com.zaltatro.game.showguys.data.pojos.PlaceholderEntity;
import com.zaltatro.game.showguys.personalHome.contract.ActionContract;
import com.zaltatro.game.showguys.personalHome.contract.UserContract;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.response.HeadUrlResponse;
import com.zaltatro.game.showguys.session.UserSession;
import com.zaltatro.game.showguys.utils.ToastUtils;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

import java.util.HashMap;

public class ProfileEditPresenter implements ActionContract.ActionCallback {
    UserContract.UserPresenter model;
    ActionContract.ActionView view;
    /**
     * Read from UserSession once, when the presenter is built, and every success callback below
     * writes into this same object. If getUser later returns a different object, edits made here
     * still go to the one captured at construction.
     */
    User user = UserSession.getPreferences().getUser();

    /**
     * Registers itself with the view in the constructor, so the view can route edits here as soon
     * as the presenter exists.
     */
    public ProfileEditPresenter(ActionContract.ActionView view, UserContract.UserPresenter model) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void updateAvatar(final String content) {
        // The content string is sent through updateSignature, and on success only the head URL
        // from the response is stored; the content itself is not kept in the User.
        model.updateSignature(content, new ResponseCallback2<HeadUrlResponse>() {
            @Override
            protected void onSuccess(HeadUrlResponse response) {
                user.setHeadUrl(response.getHeadUrl());
                view.onUpdateSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void updateNickname(final String nickName) {
        // The map key is the field name the request uses; the nickname is stored locally only
        // after the request succeeds, so a failed request leaves the User with its old name.
        HashMap<String ,Object>params = new HashMap<>();
        params.put("userNickName",nickName);
        model.updateProfile(params, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onSuccess(PlaceholderEntity response) {
                user.setNickName(nickName);
                view.onUpdateSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void updateZone(final String province, final String city) {
        // Province and city go in one request, so a single success or failure covers both; on
        // success both are set on the User together.
        HashMap<String ,Object>params = new HashMap<>();
        params.put("userProvince",province);
        params.put("userCity",city);
        model.updateProfile(params, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onSuccess(PlaceholderEntity response) {
                user.setProvince(province);
                user.setCity(city);
                view.onUpdateSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void updateGender(final int gender) {
        // The gender int is boxed into the Object-valued map and stored with setSex unchanged; no
        // range check is made here.
        HashMap<String ,Object>params = new HashMap<>();
        params.put("userSex",gender);
        model.updateProfile(params, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onSuccess(PlaceholderEntity response) {
                user.setSex(gender);
                view.onUpdateSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void updateBirthday(final String birthday) {
        // The birthday string is passed on as given, with no format check in this presenter.
        HashMap<String ,Object>params = new HashMap<>();
        params.put("userBirthday",birthday);
        model.updateProfile(params, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onSuccess(PlaceholderEntity response) {
                user.setBirthday(birthday);
                view.onUpdateSuccess();
            }
            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }


    @Override
    public void updateFavMusic(final String songHash, final String songFileName) {
        // Both the hash and the file name are sent; the song name is not sent but worked out
        // locally from the file name on success.
        HashMap<String ,Object>params = new HashMap<>();
        params.put("songHash",songHash);
        params.put("songFileName",songFileName);
        model.updateProfile(params, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onSuccess(PlaceholderEntity response) {
                // Example: "Singer - Title" has "-" at index 7, so the name is read from index 8
                // and trimmed, giving "Title". With no "-", the whole file name is used. A "-" as
                // the last character gives an empty name.
                user.setSongFileName(songFileName);
                // the song name is the trimmed part after the "-" separator
                int dash = songFileName.indexOf("-");
                // indexOf finds the first dash, so "A - B - C" has its dash at index 2, the text
                // from index 3 is " B - C", and trimming gives "B - C".
                user.setSongName(dash < 0 ? songFileName : songFileName.substring(dash + 1).trim());
                user.setSongHash(songHash);
                // This is the only update that calls onFinish before onUpdateSuccess.
                view.onFinish();
                view.onUpdateSuccess();
            }
            @Override
            protected void onFailure(int code, String msg) {
                // Unlike the other updates, a failed song change also calls onUpdateSuccess, before the
                // toast.
                view.onUpdateSuccess();
                ToastUtils.show(msg);
            }
        });

    }

    @Override
    public void updateProfession(final String profession) {
        // Profession, company and hobby edits follow the same shape: one map entry, with the local
        // field set only on success.
        HashMap<String ,Object>params = new HashMap<>();
        params.put("userProfession",profession);
        model.updateProfile(params, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onSuccess(PlaceholderEntity response) {
                user.setProfession(profession);
                view.onUpdateSuccess();
            }
            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void updateCompany(final String company) {
        HashMap<String ,Object>params = new HashMap<>();
        // The caller's string is sent under userCompanyInfo and stored with setCompanyInfo, so the
        // request key and the setter have different names.
        params.put("userCompanyInfo",company);
        model.updateProfile(params, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onSuccess(PlaceholderEntity response) {
                user.setCompanyInfo(company);
                view.onUpdateSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void updateHobby(final String hobbies) {
        HashMap<String ,Object>params = new HashMap<>();
        // The hobbies value is sent and stored as one unchanged string; this presenter does no
        // splitting or joining.
        params.put("userInterestInfo",hobbies);
        model.updateProfile(params, new ResponseCallback2<PlaceholderEntity>() {
            @Override
            protected void onSuccess(PlaceholderEntity response) {
                user.setInterestInfo(hobbies);
                view.onUpdateSuccess();
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }
}
