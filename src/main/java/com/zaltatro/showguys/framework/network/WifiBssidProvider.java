/*
 * Reads the BSSID of the current Wi-Fi connection through WifiManager and records it in the
 * class-wide lastBssid. The Context is held only weakly, so the provider does not keep it alive.
 */
package com.zaltatro.showguys.framework.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.ref.WeakReference;

public class WifiBssidProvider {

    static volatile String lastBssid = null;
    static volatile String lastSsid = null;
    private WeakReference<Context> contextRef;

    public WifiBssidProvider(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public String getBssid() {
        // Locks on the class because all instances share lastBssid.
        synchronized (WifiBssidProvider.class) {
            Object local = "N/A";
            String wifiBssid = null;

            local = getWifiInfo(local);

            // Reference comparison works because local still points to the same "N/A" literal when
            // getWifiInfo found nothing; in that case the method returns null, while a connection
            // with no BSSID returns "N/A".
            if (local != "N/A") {

                wifiBssid = ((WifiInfo) local).getBSSID();

                if (wifiBssid == null) {
                    wifiBssid = "N/A";
                }
            }
            lastBssid = wifiBssid;
            return wifiBssid;
        }
    }

    private Object getWifiInfo(Object local) {
        // The context passed to the constructor must still be reachable here, because the weak
        // reference yields null once it has been collected.
        WifiManager wm = (WifiManager) contextRef.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wm != null) {
            WifiInfo wifiInfo = null;
            try {
                // Any exception is ignored and treated as having no connection info.
                wifiInfo = wm.getConnectionInfo();
            } catch (Exception e) {

            }
            if (wifiInfo != null) {
                local = wifiInfo;
            }
        }
        return local;
    }
}
