/*
 * Lazily created singleton over the preference store "sg_global_info" that keeps the signed-in
 * User in memory and mirrors its id, token and login app id into Components.appInfo. Guide flags,
 * an unread counter and Wi-Fi settings are stored as ints, while the two cellular flags live only
 * in fields. updateUser carries the current login status and token over onto incoming data before
 * setUser. setUser rebinds push only when the user id changes, and logout clears the credentials,
 * deletes the user's row, resets the contacts version and broadcasts a logout action.
 */
package com.zaltatro.game.showguys.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.game.showguys.data.db.user.ContactsVerTable;
import com.zaltatro.game.showguys.data.db.user.UserDao;
import com.zaltatro.game.showguys.globle.AppController;
import com.zaltatro.game.showguys.personalHome.entity.User;
import com.zaltatro.game.showguys.push.SGIntentService;
import com.zaltatro.showguys.framework.base.PreferenceStore;
import com.zaltatro.showguys.framework.util.Components;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class UserSession extends PreferenceStore {
	private HashMap<String, SoftReference<Bitmap>> bitmapCache;
	private static volatile UserSession instance;

	private User user;

	public UserSession(Context context, String name) {
		super(context, name);
	}

	public static UserSession getPreferences() {
		if (instance == null) {
			synchronized (UserSession.class) {
				if (instance == null) {
					// The store is built from AppController's context at first call, so
					// AppController.install must have run before this.
					Context context = AppController.getInstance().getContext();
					String name = "sg_global_info";
					instance = new UserSession(context, name);
				}
			}
		}
		return instance;
	}

	public User getUser() {
		return user;
	}

	public boolean isLoggedIn() {
		// Needs a user, a non-empty token and an id other than -10086.
		return getUser() != null && !TextUtils.isEmpty(getUser().getToken()) && getUser().getUserId() != -10086L;
	}

	public void updateUser(User user) {
		if (user == null) {
			return;
		}

		// -100 marks "no previous status", so a status is copied only from an existing user whose
		// status is not -100.
		int loginStatus = -100;
		String token = null;
		if (this.user != null) {
			loginStatus = this.user.getLoginStatus();
			token = this.user.getToken();
		}

		if (loginStatus != -100) {
			user.setLoginStatus(loginStatus);
		}

		if (token != null) {
			user.setToken(token);
		}
		setUser(user);
	}

	public void setUser(User userInfo) {
		if (userInfo != null) {
			Components.appInfo.setUserId(userInfo.getUserId());
			Components.appInfo.setToken(userInfo.getToken());
			Components.appInfo.setLoginAppId(userInfo.getLoginAppId());
			//用户信息存在,但是userId改变,则需要绑定push
			if (this.user != null && this.user.getUserId() != userInfo.getUserId()
					|| this.user == null) {
				this.user = userInfo;
				SGIntentService.bindClientId();
			} else {
				this.user = userInfo;
			}
		} else {
			// Clearing leaves the login app id in appInfo unchanged.
			Components.appInfo.setToken("");
			Components.appInfo.setUserId(0L);

			this.user = userInfo;
		}
	}

	public void logout() {
		Components.appInfo.setToken("");
		Components.appInfo.setUserId(0L);

		if(getUser()!=null) {
			// Row deletion and the version reset run only when a user was set; appInfo is cleared
			// and the broadcast is sent either way.
			UserDao.getSqlBuilder().deleteWhere("userId", getUser().getUserId()+"");
			ContactsVerTable.getSqlBuilder().saveVersion(0);
		}
		this.user = null;
		AppController.getInstance().sendBroadcast("com.zaltatro.xiuge.globle.LocalBroadcastActions.ACTION_LOGOUT");
	}


	public Bitmap getCachedBitmap(String url) {
		Bitmap bitmap = null;
		// Returns null when there is no map, no entry for the url, or the soft reference's bitmap
		// has been reclaimed.
		if (bitmapCache != null && bitmapCache.get(url) != null) {
			SoftReference<Bitmap> bitmapSoftReference = bitmapCache.get(url);
			if (bitmapSoftReference.get() != null) {
				bitmap = bitmapSoftReference.get();
				return bitmap;
			}
		}
		return null;
	}

	public boolean isCameraGuideShown() {
		return getInt2("guide_camera", 0) == 1;
	}

	public void setCameraGuideShown() {
		// Flags are stored as 1 once set, and no method here resets them.
		putInt2("guide_camera", 1);
	}

	public boolean isMatchGuideShown() {
		return getInt2("guide_match_hasshowed", 0) == 1;
	}

	public void setMatchGuideShown() {
		putInt2("guide_match_hasshowed", 1);
	}

	public boolean isWorksGuideShown() {
		return getInt2("guide_works_hasshowed", 0) == 1;
	}

	public void setWorksGuideShown() {
		putInt2("guide_works_hasshowed", 1);
	}


	public void clearNewMsgCount() {
		putInt2("new_msg_num", 0);
	}

	public void addNewMsgCount(int num) {
		int oldNum = getInt2("new_msg_num", 0);
		// Read-add-write: with 3 stored, addNewMsgCount(2) stores 5; a negative num lowers it.
		putInt2("new_msg_num", (num + oldNum));
	}

	public int getNewMsgCount() {
		return getInt2("new_msg_num", 0);
	}


	public void setUploadVideoWifiOnly(boolean uploadWifi) {
		// Stored inverted: true becomes 0, false becomes 1, and the default 0 reads back as true.
		putInt2("only_upload_video_wifi", uploadWifi?0:1);
	}

	public boolean isUploadVideoWifiOnly() {
		return getInt2("only_upload_video_wifi", 0) == 0;
	}

	public void setPlayVideoWifiOnly(boolean playwifi) {
		putInt2("only_play_video_wifi", playwifi?0:1);
	}

	public boolean isPlayVideoWifiOnly() {
		return getInt2("only_play_video_wifi", 0) == 0;
	}

	/**
	 * Held in memory only, so it resets whenever a new instance is created.
	 */
	boolean cellularConfirmShown = false;

	public boolean isCellularConfirmShown() {
		return cellularConfirmShown;
	}

	public void setCellularConfirmShown(boolean showCellularConfirmDialog) {
		this.cellularConfirmShown = showCellularConfirmDialog;
	}

	boolean hasConfirmedCellularPlay = false;

	public boolean hasConfirmedCellularPlay() {
		return hasConfirmedCellularPlay;
	}

	public void setConfirmedCellularPlay(boolean confirmed) {
		this.hasConfirmedCellularPlay = confirmed;
	}


}
