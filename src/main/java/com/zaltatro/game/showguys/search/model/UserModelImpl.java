/*
 * Implements the user model by calling ShowGuysApi and turning its ResponseCallback2 results into
 * UserCallback calls. A failure passes on only the message and drops the code. A success passes on
 * the users list taken from the response.
 */
package com.zaltatro.game.showguys.search.model;

import com.zaltatro.game.showguys.network.ShowGuysApi;
import com.zaltatro.game.showguys.response.UserPageResponse;
import com.zaltatro.game.showguys.data.pojos.UserListData;
import com.zaltatro.game.showguys.search.contract.UserSearchContract;
import com.zaltatro.showguys.framework.network.ResponseCallback2;

public class UserModelImpl implements UserSearchContract.UserModel{

    @Override
    public void searchUsers(String key, int page, int step, final UserSearchContract.UserCallback callback) {
        ShowGuysApi.searchUsers(key, page, step, new ResponseCallback2<UserPageResponse>() {
            @Override
            protected void onFailure(int code, String msg) {
                // The numeric code is discarded, so callers cannot tell one kind of failure from
                // another.
                callback.onError(msg);
            }

            @Override
            protected void onSuccess(UserPageResponse response) {
                // The list from getUsers is forwarded unchanged, with no filtering or empty check.
                callback.onSuccess(response.getUsers());
            }
        });
    }

    @Override
    public void loadDefaultUsers(final UserSearchContract.UserCallback callback) {
        ShowGuysApi.getDefaultSearch(new ResponseCallback2<UserListData>() {
            @Override
            protected void onFailure(int code, String msg) {
                callback.onError(msg);
            }

            @Override
            protected void onSuccess(UserListData response) {
                callback.onSuccess(response.getUsers());
            }
        });
    }
}
