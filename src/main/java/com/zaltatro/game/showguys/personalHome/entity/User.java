/*
 * Holds one user's profile, counters, song, video and match settings, and carries them between
 * Android components as a Parcelable. parseUser builds an instance from a server JSON object
 * through the setters. Along the way it derives the song names, the artist, a shortened birthday,
 * the match age bounds and a like time in milliseconds, and songNameOf does the song-name split
 * for it. writeToParcel and the Parcel constructor must handle the same fields in the same order
 * with the same types, and CREATOR hands that constructor to Android's unparcelling code.
 */
package com.zaltatro.game.showguys.personalHome.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.game.showguys.data.entity.BaseEntity;

import org.json.JSONObject;

public class User extends BaseEntity implements Parcelable {
	private String nickName;
	private String headUrl;
	private int sex;
	private int followNum;
	private int fansNum;
	private int likeNum;
	private int beLikeNum;
	/**
	 * Filled by parseUser from the mentionStatus key, not from a key named after follow.
	 */
	private int followState;
	/**
	 * Match or not
	 */
	private int matchState;
	private String userName;
	private String province;
	private String city;
	private String signature;
	private String birthday;
	private String songHash;
	private String songFileName;
	private String songName;
	private String artist;
	private int status = 0;
	private String token;
	private String phone;
	/**
	 * Kept as text; parseUser stores the integer LoginAppId value with "" appended, so a missing
	 * key gives "0" rather than null or "".
	 */
	private String loginAppId;
	/**
	 * These three IM account fields are copied verbatim from JSON by parseUser and are also
	 * written to parcels.
	 */
	private String easymobName;
	private String easymobPwd;
	private String easymobNickname;
	/**
	 * parseUser never sets this; it changes only through setLoginStatus, though it is parceled and
	 * restored.
	 */
	private int loginStatus;
	/** 1 once the IM account of this user is signed in (set by the splash). */
	private int imLoginState;
	private String songImgUrl;
	private String videoHash;
	private String videoImgUrl;
	/**
	 * Filled from the VideoLikes key, which starts with a capital letter unlike the other keys.
	 */
	private int videoBelikes;

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoImgUrl() {
		return videoImgUrl;
	}

	public void setVideoImgUrl(String videoImgUrl) {
		this.videoImgUrl = videoImgUrl;
	}

	public String getVideoHash() {
		return videoHash;
	}

	public void setVideoHash(String videoHash) {
		this.videoHash = videoHash;
	}

	public String getSongImgUrl() {
		return songImgUrl;
	}

	public void setSongImgUrl(String songImgUrl) {
		this.songImgUrl = songImgUrl;
	}

	/**
	 * Fields declared from here on sit between accessors, but parceling follows the order in
	 * writeToParcel, not the order of declaration.
	 */
	private String videoTitle;
	/**
	 * parseUser derives videoSongName from this name with songNameOf.
	 */
	private String videoSongFileName;
	private String videoSongName;
	private String videoSongImgUrl;
	/**
	 * companyInfo, interestInfo and profession are copied as plain strings from the
	 * userCompanyInfo, userInterestInfo and userProfession keys.
	 */
	private String companyInfo;
	private String interestInfo;
	private String profession;
	private int videoTotal;
	private int videoId;

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	/**
	 * 最后被喜欢时间
	 */
	private long likeTime;

	/**
	 * The gender comes from userMatchingSex; both age bounds stay 0 unless userAgeRange splits on
	 * "-" into at least two parts.
	 */
	private int matchGender;
	private int matchAgeLeast;
	private int matchAgeMost;
	/**
	 * Stored as parsed from the userLastTime string, with no seconds-to-milliseconds step, unlike
	 * likeTime.
	 */
	private long lastActiveTime;
	/**
	 * 最新上传的MV
	 */
	private int newVideoId;
	/**
	 * The newVideo fields are filled from their own newVideo* keys, apart from the video fields
	 * above; newVideoSongName is derived from newVideoSongFileName.
	 */
	private String newVideoHash;
	private String newVideoImgUrl;
	private String newVideoTitle;
	private String newVideoSongFileName;
	private String newVideoSongName;
	private String newVideoSongHash;
	private String newVideoSongImgUrl;

	/**
	 * Copied from the mentionMyTime key as a long, with no unit conversion.
	 */
	private long mentionMyTime;

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public void setImLoginState(int imLoginState) {
		this.imLoginState = imLoginState;
	}

	/**
	 * Starts at -10086 until set; parseUser always overwrites it, with 0 when the id key is
	 * missing, and the Parcel constructor replaces it with the parceled value.
	 */
	private long userId = -10086;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getFollowState() {
		return followState;
	}

	public void setFollowState(int followState) {
		this.followState = followState;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLoginAppId() {
		return loginAppId;
	}

	public void setLoginAppId(String loginAppId) {
		this.loginAppId = loginAppId;
	}

	public String getEasymobName() {
		return easymobName;
	}

	public void setEasymobName(String easymobName) {
		this.easymobName = easymobName;
	}

	public String getEasymobPwd() {
		return easymobPwd;
	}

	public void setEasymobPwd(String easymobPwd) {
		this.easymobPwd = easymobPwd;
	}

	public String getEasymobNickname() {
		return easymobNickname;
	}

	public void setEasymobNickname(String easymobNickname) {
		this.easymobNickname = easymobNickname;
	}

	public String getSongHash() {
		return songHash;
	}

	public void setSongHash(String songHash) {
		this.songHash = songHash;
	}

	public String getSongFileName() {
		return songFileName;
	}

	public void setSongFileName(String songFileName) {
		this.songFileName = songFileName;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVideoTotal() {
		return videoTotal;
	}

	public void setVideoTotal(int videoTotal) {
		this.videoTotal = videoTotal;
	}

	public long getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(long likeTime) {
		this.likeTime = likeTime;
	}

	public int getVideoBelikes() {
		return videoBelikes;
	}

	public void setVideoBelikes(int videoBelikes) {
		this.videoBelikes = videoBelikes;
	}

	public String getVideoSongFileName() {
		return videoSongFileName;
	}

	public void setVideoSongFileName(String videoSongFileName) {
		this.videoSongFileName = videoSongFileName;
	}

	public String getVideoSongName() {
		return videoSongName;
	}

	public void setVideoSongName(String videoSongName) {
		this.videoSongName = videoSongName;
	}

	public String getVideoSongImgUrl() {
		return videoSongImgUrl;
	}

	public void setVideoSongImgUrl(String videoSongImgUrl) {
		this.videoSongImgUrl = videoSongImgUrl;
	}

	public int getMatchGender() {
		return matchGender;
	}

	public void setMatchGender(int matchGender) {
		this.matchGender = matchGender;
	}

	public int getMatchAgeLeast() {
		return matchAgeLeast;
	}

	public void setMatchAgeLeast(int matchAgeLeast) {
		this.matchAgeLeast = matchAgeLeast;
	}

	public int getMatchAgeMost() {
		return matchAgeMost;
	}

	public void setMatchAgeMost(int matchAgeMost) {
		this.matchAgeMost = matchAgeMost;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public int getNewVideoId() {
		return newVideoId;
	}

	public void setNewVideoId(int newVideoId) {
		this.newVideoId = newVideoId;
	}

	public String getNewVideoHash() {
		return newVideoHash;
	}

	public void setNewVideoHash(String newVideoHash) {
		this.newVideoHash = newVideoHash;
	}

	public String getNewVideoImgUrl() {
		return newVideoImgUrl;
	}

	public void setNewVideoImgUrl(String newVideoImgUrl) {
		this.newVideoImgUrl = newVideoImgUrl;
	}

	public String getNewVideoTitle() {
		return newVideoTitle;
	}

	public void setNewVideoTitle(String newVideoTitle) {
		this.newVideoTitle = newVideoTitle;
	}

	public String getNewVideoSongFileName() {
		return newVideoSongFileName;
	}

	public void setNewVideoSongFileName(String newVideoSongFileName) {
		this.newVideoSongFileName = newVideoSongFileName;
	}

	public String getNewVideoSongName() {
		return newVideoSongName;
	}

	public void setNewVideoSongName(String newVideoSongName) {
		this.newVideoSongName = newVideoSongName;
	}

	public String getNewVideoSongHash() {
		return newVideoSongHash;
	}

	public void setNewVideoSongHash(String newVideoSongHash) {
		this.newVideoSongHash = newVideoSongHash;
	}

	public String getNewVideoSongImgUrl() {
		return newVideoSongImgUrl;
	}

	public void setNewVideoSongImgUrl(String newVideoSongImgUrl) {
		this.newVideoSongImgUrl = newVideoSongImgUrl;
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}
	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getBeLikeNum() {
		return beLikeNum;
	}

	public void setBeLikeNum(int beLikeNum) {
		this.beLikeNum = beLikeNum;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write here must match the Parcel constructor read for read in order and type;
		// adding, removing or moving one write without the same change there shifts every later
		// read onto the wrong field. imLoginState is not written, so an instance rebuilt from a
		// parcel has it at 0.
		dest.writeLong(userId);
		dest.writeString(nickName);
		dest.writeString(headUrl);
		dest.writeInt(sex);
		dest.writeInt(followNum);
		dest.writeInt(fansNum);
		dest.writeInt(likeNum);
		dest.writeInt(beLikeNum);
		dest.writeInt(followState);
		dest.writeInt(matchState);
		dest.writeString(userName);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(signature);
		dest.writeString(birthday);
		dest.writeString(songHash);
		dest.writeString(songFileName);
		dest.writeString(songName);
		dest.writeString(artist);
		dest.writeInt(status);
		dest.writeString(token);
		dest.writeString(phone);
		dest.writeString(loginAppId);
		dest.writeString(easymobName);
		dest.writeString(easymobPwd);
		dest.writeString(easymobNickname);
		dest.writeInt(loginStatus);
		dest.writeString(songImgUrl);
		dest.writeString(videoHash);
		dest.writeString(videoImgUrl);
		dest.writeInt(videoBelikes);
		dest.writeString(videoTitle);
		dest.writeString(videoSongFileName);
		dest.writeString(videoSongName);
		dest.writeString(videoSongImgUrl);
		dest.writeString(companyInfo);
		dest.writeString(interestInfo);
		dest.writeString(profession);
		dest.writeInt(videoTotal);
		dest.writeInt(videoId);
		dest.writeLong(likeTime);
		// mentionMyTime goes between likeTime and matchGender here and in the constructor, not at
		// the end as its declaration would suggest.
		dest.writeLong(mentionMyTime);
		dest.writeInt(matchGender);
		dest.writeInt(matchAgeLeast);
		dest.writeInt(matchAgeMost);
		dest.writeLong(lastActiveTime);
		dest.writeInt(newVideoId);
		dest.writeString(newVideoHash);
		dest.writeString(newVideoImgUrl);
		dest.writeString(newVideoTitle);
		dest.writeString(newVideoSongFileName);
		dest.writeString(newVideoSongName);
		dest.writeString(newVideoSongHash);
		dest.writeString(newVideoSongImgUrl);
	}

	/**
	 * Android finds this static field by its name when it rebuilds a User from a parcel; because
	 * the Creator is raw, newArray and createFromParcel return Object and delegate to the typed
	 * helpers.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator() {
		public User[] createUserArray(int size) {
			return new User[size];
		}

		public User createUser(Parcel source) {
			return new User(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createUserArray(size);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return createUser(source);
		}
	};

	/**
	 * Leaves every field at its declared default (userId -10086, status 0); parseUser and other
	 * callers fill it through the setters.
	 */
	public User() {
	}

	protected User(Parcel in) {
		// Reads follow exactly the order of writeToParcel; readString gives back null for a null
		// written by writeString, so null strings survive the round trip.
		userId = in.readLong();
		nickName = in.readString();
		headUrl = in.readString();
		sex = in.readInt();
		followNum = in.readInt();
		fansNum = in.readInt();
		likeNum = in.readInt();
		beLikeNum = in.readInt();
		followState = in.readInt();
		matchState = in.readInt();
		userName = in.readString();
		province = in.readString();
		city = in.readString();
		signature = in.readString();
		birthday = in.readString();
		songHash = in.readString();
		songFileName = in.readString();
		songName = in.readString();
		artist = in.readString();
		status = in.readInt();
		token = in.readString();
		phone = in.readString();
		loginAppId = in.readString();
		easymobName = in.readString();
		easymobPwd = in.readString();
		easymobNickname = in.readString();
		loginStatus = in.readInt();
		songImgUrl = in.readString();
		videoHash = in.readString();
		videoImgUrl = in.readString();
		videoBelikes = in.readInt();
		videoTitle = in.readString();
		videoSongFileName = in.readString();
		videoSongName = in.readString();
		videoSongImgUrl = in.readString();
		companyInfo = in.readString();
		interestInfo = in.readString();
		profession = in.readString();
		videoTotal = in.readInt();
		videoId = in.readInt();
		likeTime = in.readLong();
		mentionMyTime = in.readLong();
		matchGender = in.readInt();
		matchAgeLeast = in.readInt();
		matchAgeMost = in.readInt();
		lastActiveTime = in.readLong();
		newVideoId = in.readInt();
		newVideoHash = in.readString();
		newVideoImgUrl = in.readString();
		newVideoTitle = in.readString();
		newVideoSongFileName = in.readString();
		newVideoSongName = in.readString();
		newVideoSongHash = in.readString();
		newVideoSongImgUrl = in.readString();
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getInterestInfo() {
		return interestInfo;
	}

	public void setInterestInfo(String interestInfo) {
		this.interestInfo = interestInfo;
	}

	public String getCompanyInfo() {
		return companyInfo;
	}

	public void setCompanyInfo(String companyInfo) {
		this.companyInfo = companyInfo;
	}

	public int getMatchState() {
		return matchState;
	}

	public void setMatchState(int matchState) {
		this.matchState = matchState;
	}

	public long getMentionMyTime() {
		return mentionMyTime;
	}

	public void setMentionMyTime(long mentionMyTime) {
		this.mentionMyTime = mentionMyTime;
	}

	/**
	 * The song name in a song file name: the text starting two characters after the first "-".
	 * Without a dash it is the whole name; a dash at the end gives "".
	 */
	public static String songNameOf(String songFileName) {
		// With "Singer - Title" the dash is at index 7, so the substring starts at 9 and gives
		// "Title"; the +2 assumes one space follows the dash, and "A-B" would give "" because 2+2
		// is clamped to the length 3. A null name throws NullPointerException here; parseUser
		// passes only non-empty names.
		int dash = songFileName.indexOf("-");
		return dash < 0 ? songFileName : songFileName.substring(Math.min(dash + 2, songFileName.length()));
	}

	public static User parseUser(JSONObject info) {
		// Returns null for a null object. Every key is read with opt methods, so a missing key
		// gives 0 or "" rather than an exception. The exceptions are the explicit parseInt and
		// parseLong calls below, which can throw.
		User friend = null;
		if (info != null) {
			friend = new User();
			int sex = info.optInt("userSex");
			friend.setSex(sex);
			friend.setFollowState(info.optInt("mentionStatus"));
			String name = info.optString("userNickName");
			friend.setNickName(name);
			String head = info.optString("userAvatarUrl");
			friend.setHeadUrl(head);
			String province = info.optString("userProvince");
			friend.setProvince(province);
			String city = info.optString("userCity");
			friend.setCity(city);
			friend.setSignature(info.optString("userIntro"));
			String birthday = info.optString("userBirthDate");

			// A 19-character value is cut to its first 10 characters; an empty or shorter value is
			// not stored, so birthday stays null.
			if (!TextUtils.isEmpty(birthday) && birthday.length() >= 10) {
				birthday = birthday.substring(0, 10);
				friend.setBirthday(birthday);
			}

			// The key names differ from the field names: fansNum comes from userFansTotal,
			// followNum from userMentionTotal, likeNum from userMyLikeTotal and beLikeNum from
			// userLikeTotal.
			friend.setFansNum(info.optInt("userFansTotal"));
			friend.setFollowNum(info.optInt("userMentionTotal"));
			friend.setLikeNum(info.optInt("userMyLikeTotal"));
			friend.setBeLikeNum(info.optInt("userLikeTotal"));
			// The phone number comes from the login_mobile key, the only snake_case key read here.
			friend.setPhone(info.optString("login_mobile"));
			friend.setToken(info.optString("userToken"));
			friend.setUserId(info.optLong("kugouId"));
			friend.setUserName(info.optString("userName"));
			String songhash = info.optString("songHash");
			// Only a non-empty hash is stored, so songHash stays null rather than "" when the key
			// is missing.
			if (!TextUtils.isEmpty(songhash)) {
				friend.setSongHash(songhash);
			}
			String songFileName = info.optString("songFileName");
			String[] splitsName = null;
			// For "Singer - Title" this stores the whole name, sets songName to "Title" and splits
			// into "Singer " and " Title". An empty name leaves songFileName, songName and artist
			// all null.
			if (!TextUtils.isEmpty(songFileName)) {
				friend.setSongFileName(songFileName);
				friend.setSongName(songNameOf(songFileName));
				splitsName = songFileName.split("-");
			}

			// The artist is the text before the first dash with its trailing space kept ("Singer "
			// in the example). A name without a dash gives one part, so artist stays null.
			if (splitsName != null && splitsName.length >= 2) {
				friend.setArtist(splitsName[0]);
			}
			// optInt yields 0 for a missing or non-numeric key, so the stored text is "0" in that
			// case.
			friend.setLoginAppId(info.optInt("LoginAppId") + "");
			friend.setEasymobName(info.optString("userEasymobName"));
			friend.setEasymobPwd(info.optString("userEasymobPwd"));
			friend.setEasymobNickname(info.optString("userEasymobNickName"));
			friend.setStatus(info.optInt("userStatus"));
			friend.setSongImgUrl(info.optString("songImgUrl"));
			friend.setVideoHash(info.optString("videoHash"));
			friend.setVideoImgUrl(info.optString("videoImgUrl"));
			friend.setVideoTitle(info.optString("videoTitle"));
			friend.setCompanyInfo(info.optString("userCompanyInfo"));
			friend.setInterestInfo(info.optString("userInterestInfo"));
			friend.setProfession(info.optString("userProfession"));
			friend.setVideoTotal(info.optInt("userVideoTotal"));
			friend.setVideoBelikes(info.optInt("VideoLikes"));
			String videoSongFileName = info.optString("videoSongFileName");
			// Only a non-empty name yields a derived videoSongName; otherwise that field stays
			// null.
			if (!TextUtils.isEmpty(videoSongFileName)) {
				friend.setVideoSongFileName(videoSongFileName);
				friend.setVideoSongName(songNameOf(videoSongFileName));
			}

			// Stores the file name whether or not it is empty, so a missing key leaves "" here
			// while videoSongName stays null.
			friend.setVideoSongFileName(videoSongFileName);
			friend.setVideoSongImgUrl(info.optString("videoSongImgUrl"));
			long mtime = info.optLong("likeTime");
			// seconds are turned into milliseconds; millisecond values are stored as they are
			if (mtime < 1000000000000L && mtime > 0) {
				// For example 1500000000 becomes 1500000000000; 0 and negative values skip the
				// multiply and are stored unchanged.
				mtime = mtime * 1000;
			}
			friend.setLikeTime(mtime);
			friend.setVideoId(info.optInt("videoId"));
			friend.setMatchGender(info.optInt("userMatchingSex"));
			// "18-25" sets least 18 and most 25; a missing key gives "", which splits into one
			// part and leaves both at 0. A part that is not a plain integer, such as " 25" with a
			// space, makes parseInt throw NumberFormatException out of parseUser.
			String ageRange = info.optString("userAgeRange");
			if (ageRange != null) {
				String[] ranges = ageRange.split("-");
				if (ranges != null && ranges.length > 1) {
					friend.setMatchAgeLeast(Integer.parseInt(ranges[0]));
					friend.setMatchAgeMost(Integer.parseInt(ranges[1]));
				}
			}
			// An empty or missing value leaves lastActiveTime at 0; a non-empty value that is not
			// a whole number makes Long.parseLong throw NumberFormatException out of parseUser.
			String lastTime = info.optString("userLastTime");
			if (!TextUtils.isEmpty(lastTime)) {
				long lt = Long.parseLong(lastTime);
				friend.setLastActiveTime(lt);
			}
			// new video
			friend.setNewVideoId(info.optInt("newVideoId"));
			friend.setNewVideoHash(info.optString("newVideoHash"));
			friend.setNewVideoImgUrl(info.optString("newVideoImgUrl"));
			friend.setNewVideoTitle(info.optString("newVideoTitle"));
			String newVideoSongFileName = info.optString("newVideoSongFileName");
			// Unlike the video song file name above, an empty value stores nothing, so both
			// new-video song name fields stay null.
			if (!TextUtils.isEmpty(newVideoSongFileName)) {
				friend.setNewVideoSongFileName(newVideoSongFileName);
				friend.setNewVideoSongName(songNameOf(newVideoSongFileName));
			}
			friend.setNewVideoSongHash(info.optString("newVideoSongHash"));
			friend.setNewVideoSongImgUrl(info.optString("newVideoSongImgUrl"));

			// matchState is read from likeStatus, just as followState is read from mentionStatus;
			// the keys do not match the field names.
			friend.setMatchState(info.optInt("likeStatus"));
			friend.setMentionMyTime(info.optLong("mentionMyTime"));
		}
		return friend;
	}
}
