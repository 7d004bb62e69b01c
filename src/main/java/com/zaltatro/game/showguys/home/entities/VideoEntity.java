/*
 * Holds one video record with its uploader and song details, and converts it between a JSON object
 * and an Android Parcel. parseJson reads the same key names that toString writes, so a string from
 * toString can be parsed back. The Parcel constructor and writeToParcel must read and write fields
 * in exactly the same order and types, because a Parcel carries no field names. videoType,
 * videoUrl, localUrl, extraText and extraInt travel only through the Parcel or setters, since
 * neither JSON method touches them.
 */
package com.zaltatro.game.showguys.home.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.game.showguys.data.pojos.JsonParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoEntity implements Parcelable, JsonParsable {
	private String videoHash;

	private int videoId; // 视频ID
	private String songImgUrl;      // 音乐图片,String

	private String songFileName;    // 音乐文件名
	private String songHash;        //音乐hash

	/**
	 * No shown setter or JSON key fills this field. It still takes a string slot in the Parcel
	 * between songHash and kugouId, so removing it means changing both the constructor and
	 * writeToParcel.
	 */
	private String extraText;

	private long kugouId;
	private String userName;        // 用户名

	private int videoType; // 视频分类
	private int videoPlayCount;     //观看次数
	private String videoThumb;
	private String videoUrl;        //视频地址
	private String localUrl;
	private String userNickName;    // 用户昵称
	/**
	 * Like extraText, only the Parcel constructor fills this. Its int slot in the Parcel sits
	 * between userNickName and isLike.
	 */
	private int extraInt;

	/**
	 * Kept as the raw int from the JSON key "IsLike" rather than a boolean, so a missing key gives
	 * 0.
	 */
	private int isLike; // 是否喜欢/关注用户
	private int likes; // 喜欢的数量

	private String userAvatar; // 用户头像
	private int userMention;
	private int discussCount;  //评论数
	private String videoTitle;      //video_title ,string
	private int videoDuration;      //视频时长
	private int recommendStatus;    //是否推荐状态
	private int matchingStatus;     //审核状态
	private String videoAddtime;

	public VideoEntity() {
		super();
	}

	/**
	 * Rebuilds an entity from a Parcel written by writeToParcel, and each read must match the
	 * write at the same position. For example, videoPlayCount comes before videoType in both
	 * methods, unlike the order the fields are declared in.
	 */
	protected VideoEntity(Parcel in) {
		this.videoHash = in.readString();
		this.videoId = in.readInt();
		this.songImgUrl = in.readString();
		this.songFileName = in.readString();
		this.songHash = in.readString();

		this.extraText = in.readString();

		this.kugouId = in.readLong();
		this.userName = in.readString();
		this.videoPlayCount = in.readInt();
		this.videoType = in.readInt();
		this.videoThumb = in.readString();
		this.videoUrl = in.readString();
		this.localUrl = in.readString();
		this.userNickName = in.readString();

		this.extraInt = in.readInt();

		this.isLike = in.readInt();
		this.likes = in.readInt();
		this.userAvatar = in.readString();
		this.userMention = in.readInt();
		this.discussCount = in.readInt();

		this.videoTitle = in.readString();
		this.videoDuration = in.readInt();
		this.recommendStatus = in.readInt();
		this.matchingStatus = in.readInt();
		this.videoAddtime = in.readString();
	}

	public long getKugouId() {
		return kugouId;
	}

	public String getVideoHash() {
		return videoHash;
	}

	public void setVideoHash(String videoHash) {
		this.videoHash = videoHash;
	}

	public String getVideoThumb() {
		return videoThumb;
	}

	public void setVideoThumb(String videothumb) {
		this.videoThumb = videothumb;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String author) {
		this.userNickName = author;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int care) {
		this.isLike = care;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int carenum) {
		this.likes = carenum;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String avatar) {
		this.userAvatar = avatar;
	}

	public int getUserMention() {
		return userMention;
	}

	public void setUserMention(int follow) {
		this.userMention = follow;
	}

	public int getDiscussCount() {
		return discussCount;
	}

	public void setDiscussCount(int commentNum) {
		this.discussCount = commentNum;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String title) {
		this.videoTitle = title;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getVideoPlayCount() {
		return videoPlayCount;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getSongImgUrl() {
		return songImgUrl;
	}

	public void setSongImgUrl(String songImg) {
		this.songImgUrl = songImg;
	}

	public String getSongFileName() {
		return songFileName;
	}

	public void setSongFileName(String songName) {
		this.songFileName = songName;
	}

	public String getSongHash() {
		return songHash;
	}

	public void setSongHash(String songHash) {
		this.songHash = songHash;
	}

	public String getUserName() {
		return userName;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public String getVideoAddtime() {
		return videoAddtime;
	}

	@Override
	public void parseJson(JSONObject json) {
		this.videoHash = json.optString("videoHash");
		this.videoThumb = json.optString("videoImgUrl");
		this.videoTitle = json.optString("videoTitle");
		this.kugouId = json.optLong("kugouId");
		this.userName = json.optString("userName");
		this.userNickName = json.optString("userNickName");
		this.userAvatar = json.optString("userAvatarUrl");
		this.songFileName = json.optString("songFileName");
		this.songImgUrl = json.optString("songImgUrl");
		this.songHash = json.optString("songHash");
		this.isLike = json.optInt("IsLike");
		this.likes = json.optInt("Likes");
		this.discussCount = json.optInt("Discuss");
		this.videoId = json.optInt("videoId");
		this.videoDuration = json.optInt("videoDuration");
		this.userMention = json.optInt("userMention");
		this.videoPlayCount = json.optInt("videoPlayCount");
		this.recommendStatus = json.optInt("RecommendStatus");
		this.matchingStatus = json.optInt("videoMatchingStatus");
		this.videoAddtime = json.optString("videoAddtime");
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("videoHash", this.getVideoHash());
			jsonObject.put("videoImgUrl", this.getVideoThumb());
			jsonObject.put("videoTitle", this.getVideoTitle());
			jsonObject.put("kugouId", this.getKugouId());
			jsonObject.put("userName", this.getUserName());
			jsonObject.put("userNickName", this.getUserNickName());
			jsonObject.put("userAvatarUrl", this.getUserAvatar());
			jsonObject.put("songFileName", this.getSongFileName());
			jsonObject.put("songImgUrl", this.getSongImgUrl());
			jsonObject.put("songHash", this.getSongHash());

			jsonObject.put("IsLike", this.getIsLike());
			jsonObject.put("Likes", this.getLikes());
			jsonObject.put("Discuss", this.discussCount);
			jsonObject.put("videoId", this.videoId);
			jsonObject.put("videoDuration", this.videoDuration);
			jsonObject.put("userMention", this.userMention);
			jsonObject.put("videoPlayCount", this.videoPlayCount);
			jsonObject.put("RecommendStatus", this.recommendStatus);
			jsonObject.put("videoMatchingStatus", this.matchingStatus);
			jsonObject.put("videoAddtime", this.videoAddtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.videoHash);
		dest.writeInt(this.videoId);
		dest.writeString(this.songImgUrl);
		dest.writeString(this.songFileName);
		dest.writeString(this.songHash);


		dest.writeString(this.extraText);


		dest.writeLong(this.kugouId);
		dest.writeString(this.userName);
		dest.writeInt(this.videoPlayCount);
		dest.writeInt(this.videoType);
		dest.writeString(this.videoThumb);
		dest.writeString(this.videoUrl);
		dest.writeString(this.localUrl);
		dest.writeString(this.userNickName);

		dest.writeInt(this.extraInt);

		dest.writeInt(this.isLike);
		dest.writeInt(this.likes);
		dest.writeString(this.userAvatar);
		dest.writeInt(this.userMention);
		dest.writeInt(this.discussCount);

		dest.writeString(this.videoTitle);
		dest.writeInt(this.videoDuration);
		dest.writeInt(this.recommendStatus);
		dest.writeInt(this.matchingStatus);
		dest.writeString(this.videoAddtime);
	}

	/**
	 * Parcelable factory. createFromParcel and newArray only delegate to the two helpers below,
	 * which call the Parcel constructor and allocate an array of null slots.
	 */
	public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
		@Override
		public VideoEntity createFromParcel(Parcel source) {
			return createEntity(source);
		}

		@Override
		public VideoEntity[] newArray(int size) {
			return createEntityArray(size);
		}

		/**
		 * 从Parcel创建一个VideoEntity
		 */
		public VideoEntity createEntity(Parcel source) {
			return new VideoEntity(source);
		}

		/**
		 * 创建一个大小为elementCount的VideoEntity数组
		 */
		public VideoEntity[] createEntityArray(int elementCount) {
			return new VideoEntity[elementCount];
		}
	};
}
