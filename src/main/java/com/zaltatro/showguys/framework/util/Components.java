package com.zaltatro.showguys.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.zaltatro.showguys.framework.network.NetworkMonitor;

import java.io.File;
import java.util.UUID;

/**
 * The app-wide components the request header and the login read: the app and session identity
 * (appInfo), the device (manager), the network state (helper) and the app's folders. Call
 * Initializer.init once at start; helper is null until then.
 */
public class Components {

    public static final AppInfo appInfo = new AppInfo();
    public static final DeviceManager manager = new DeviceManager();
    public static volatile NetworkMonitor helper;
    public static final Storage storage = new Storage();

    public static class Initializer {

        public static void init(Context context) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            try {
                appInfo.version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            manager.context = app;
            helper = new NetworkMonitor(app);
        }
    }

    /**
     * The same ids, reachable as Components.WxAppConfig.
     */
    public static class WxAppConfig extends com.zaltatro.showguys.framework.util.WxAppConfig {
    }

    /**
     * App identity and the signed-in session. The app key (used to sign requests) and the WeChat
     * secret can be set by the system properties showguys.app.key and showguys.wechat.appSecret.
     */
    public static class AppInfo {
        private volatile long userId;
        private volatile String token = "";
        private volatile String loginAppId = "";
        private volatile String version = "";

        public long getKugouId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getLoginAppId() {
            return loginAppId;
        }

        public void setLoginAppId(String loginAppId) {
            this.loginAppId = loginAppId;
        }

        public String getVersion() {
            return version;
        }

        public String getChannel() {
            return "official";
        }

        public String getAppKey() {
            return System.getProperty("showguys.app.key", "YOUR_APP_KEY");
        }

        public String getWxAppId() {
            return WxAppConfig.getAppId();
        }

        public String getWxAppSecret() {
            return System.getProperty("showguys.wechat.appSecret", "YOUR_WX_APP_SECRET");
        }
    }

    /**
     * Device facts for the request header.
     */
    public static class DeviceManager {
        private volatile Context context;
        private String uuid;

        /**
         * The device id, or "" without the phone-state permission or telephony.
         */
        public String getImei() {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String id = tm.getDeviceId();
                return id != null ? id : "";
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * A random id made on first use and kept in the app's preferences.
         */
        public synchronized String getUuid() {
            if (uuid == null) {
                SharedPreferences prefs = context != null
                        ? context.getSharedPreferences("sg_device", Context.MODE_PRIVATE) : null;
                uuid = prefs != null ? prefs.getString("uuid", null) : null;
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString();
                    if (prefs != null) {
                        prefs.edit().putString("uuid", uuid).apply();
                    }
                }
            }
            return uuid;
        }

        public String getModel() {
            return Build.MODEL;
        }

        public String getOsVersion() {
            return Build.VERSION.RELEASE;
        }
    }

    /**
     * The app's folders on external storage.
     */
    public static class Storage {

        /**
         * Where downloaded lyric files go (XiuGe/lyric), made if missing.
         */
        public File getLyricDir() {
            File dir = new File(Environment.getExternalStorageDirectory(), "XiuGe/lyric");
            dir.mkdirs();
            return dir;
        }
    }

    public static class Dirs {

        public static File getLyricDir() {
            return storage.getLyricDir();
        }

        public static String getPath() {
            return storage.getLyricDir().getPath();
        }
    }
}
