package com.zaltatro.showguys.framework.util;

/**
 * The app ids registered with WeChat and QQ. Each can be set by a system property
 * (showguys.wechat.appId, showguys.qq.appId); the placeholders stand until real ids are given.
 */
public class WxAppConfig {

    public static String getAppId() {
        return System.getProperty("showguys.wechat.appId", "YOUR_WX_APP_ID");
    }

    public static String getQqAppId() {
        return System.getProperty("showguys.qq.appId", "YOUR_QQ_APP_ID");
    }
}
