/*
 * Plain holder for the contact details shown on the about screen: a WeChat account, a
 * user-contract URL, a phone number and a QQ number, each stored in a package-visible field and
 * set through setters.
 */
package com.zaltatro.game.showguys.common.aboutus;

public class AboutUsEntity {
    String wechat;
    String userContractUrl;
    String phoneNum ;
    String qq;

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setUserContractUrl(String userContractUrl) {
        this.userContractUrl = userContractUrl;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
