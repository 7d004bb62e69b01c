/*
 * Labels the active connection as "unknown", "wifi", "2G" or "3G" through ConnectivityManager and
 * TelephonyManager, and derives the availability and wifi checks from that label.
 */
package com.zaltatro.game.showguys.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        // Because getNetworkType returns only four labels, this suffix test is true only for
        // "unknown", so any active network counts as available.
        if ("unknown".endsWith(getNetworkType(context))) {

            return false;
        } else {
            return true;
        }
    }

    public static String getNetworkType(Context context) {
        String netType = "unknown";
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        try {
            // An exception from the connectivity service is swallowed and reported as "unknown",
            // the same as having no active network.
            networkInfo = connMgr.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int nSubType = manager.getNetworkType();
            if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
                netType = "2G";
            } else {
                netType = "3G";
            }
        }

        return netType;
    }

    public static boolean isWifi(Context context) {
        return "wifi".endsWith(getNetworkType(context));
    }
}
