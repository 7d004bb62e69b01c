/*
 * Defines the data side of user search: UserModel runs a keyword search or a default-user load and
 * reports back through UserCallback, which receives either the user list or an error message.
 */
package com.zaltatro.game.showguys.search.contract;

import com.zaltatro.game.showguys.personalHome.entity.UserBrief;

import java.util.ArrayList;

public class UserSearchContract {
    public interface UserModel{
        /**
         * 搜索用户并返回用户列表
         */
        void searchUsers(String key, int page, int step, UserCallback callback);

        /**
         * 获取默认的推荐用户
         */
        void loadDefaultUsers(UserCallback callback);

    }

    public interface UserCallback{
        void onSuccess(ArrayList<UserBrief> users);
        void onError(String msg);
    }
}
