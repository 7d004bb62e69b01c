/*
 * Parses a compact user record (id, name, intro, avatar, source and a follow flag) from JSON;
 * parseList runs each array element through fromJson and keeps the non-null results.
 */
package com.zaltatro.game.showguys.personalHome.entity;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBrief {

	String from;
	private long kugouId;
	private String name;

	private String avatarUrl;

	public String getName() {
		return name;
	}

	public void setName(String nickName) {
		this.name = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String headUrl) {
		this.avatarUrl = headUrl;
	}

	public void setIsFollow(int state) {
		isFollow = state;
	}

	private int isFollow;

	public long getKugouId() {
		return kugouId;
	}

	public void setKugouId(long userId) {
		this.kugouId = userId;
	}

	private String intro;

	public String getIntro() {
		return intro;
	}

	public void setIntro(String signature) {
		this.intro = signature;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public static ArrayList<UserBrief> parseList(JSONArray array) {
		// A null array gives null, not an empty list. An element that is not a JSON object makes
		// optJSONObject return null, fromJson then returns null, and that element is skipped.
		ArrayList<UserBrief> list = null;
		if (array != null) {
			list = new ArrayList<UserBrief>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jrole = array.optJSONObject(i);
				UserBrief role = UserBrief.fromJson(jrole);
				if (role != null) {
					list.add(role);
				}
			}
		}
		return list;
	}

	/**
	 * 解析json对象成UserBrief对象
	 */
	public static UserBrief fromJson(JSONObject info) {
		// Returns null for a null object; otherwise missing keys give "" or 0 through the opt
		// methods.
		UserBrief brief = null;
		if (info != null) {
			brief = new UserBrief();
			String name = info.optString("NickName");
			brief.setName(name);
			String intro = info.optString("Intro");
			brief.setIntro(intro);
			brief.setAvatarUrl(info.optString("AvatarUrl"));
			brief.setKugouId(info.optLong("KugouId"));
			brief.setFrom(info.optString("from"));
			String tag = info.optString("mention");
			// The follow flag arrives as a string: empty or missing leaves 0, and a non-numeric
			// value makes parseInt throw NumberFormatException out of fromJson and parseList.
			int isFollow = 0;
			if (!TextUtils.isEmpty(tag)) {
				isFollow = Integer.parseInt(tag);
			}
			brief.setIsFollow(isFollow);
		}
		return brief;
	}
}
