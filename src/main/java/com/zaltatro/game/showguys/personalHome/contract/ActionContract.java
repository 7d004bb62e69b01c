/*
 * Pairs ActionView, which hears onUpdateSuccess and onFinish, with ActionCallback, the
 * single-field profile updates that ActionView is typed with through ResultCallback, from gender
 * and avatar URL to a song's hash and file name.
 */
package com.zaltatro.game.showguys.personalHome.contract;

import com.zaltatro.game.showguys.ui.base.ResultCallback;

public class ActionContract {

    public interface ActionView extends ResultCallback<ActionCallback> {
        void onUpdateSuccess();
        void onFinish();
    }

    public interface ActionCallback {
        void updateGender(int gender);
        void updateAvatar(String url);
        void updateNickname(String nickName);
        void updateBirthday(String birthday);
        void updateZone(String province, String city);
        void updateProfession(String profession);
        void updateCompany(String company);

        void updateHobby(String hobbies);
        void updateFavMusic(String songHash, String songFileName);
    }
}
