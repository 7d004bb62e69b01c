/*
 * Holds the profile values that CompleteInfoFragment collects and sends through
 * ShowGuysApi.bindUserInfo; it only stores them and checks nothing.
 */
package com.zaltatro.game.showguys.userinfo.model;

public class ProfileForm {
    private String nickname;
    /**
     * province and city stay null when the zone text has fewer than two space-separated parts.
     */
    private String province;
    private String city;
    /**
     * Set from the gender label: 1 for "男", 0 for "女", 2 for anything else.
     */
    private int gender;
    /**
     * The song fields may be null when no song was stored or returned.
     */
    private String songHash;
    private String songFileName;
    private String birthday;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickName) {
        this.nickname = nickName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String provinceName) {
        this.province = provinceName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String cityName) {
        this.city = cityName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songhash) {
        this.songHash = songhash;
    }

    public String getSongFileName() {
        return songFileName;
    }

    public void setSongFileName(String fileName) {
        this.songFileName = fileName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
