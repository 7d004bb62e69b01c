/*
 * Snapshot of one connection, built from an Android NetworkInfo: a connected flag, APN name,
 * AccessPoint and NetworkType. Mobile subtypes are graded as 2G, 3G or 4G. A null NetworkInfo maps
 * to the shared EMPTY instance, which is disconnected and has NONE for both access point and type.
 * equals compares the connected flag, type and APN name, and NetworkMonitor relies on it to decide
 * whether a change happened.
 */
package com.zaltatro.showguys.framework.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkState {

    /**
     * Returned for every null input, so two readings with no active network compare equal.
     */
    private static final NetworkState EMPTY = new NetworkState(false, null,
            AccessPoint.NONE, NetworkType.NONE);
    private NetworkInfo rawInfo;

    private boolean connected = false;
    private String apnName = null;
    private NetworkType type = NetworkType.NONE;
    private AccessPoint accessPoint = AccessPoint.NONE;

    /**
     * create NetworkState from NetworkInfo
     *
     * @param info
     * @return
     */
    public static NetworkState fromNetworkInfo(final NetworkInfo info) {
        if (info == null) {
            return EMPTY;
        }
        NetworkState state = new NetworkState();
        state.setConnected(info.isConnected());
        // The extra info may be null; getApnName turns null into "".
        state.setApnName(info.getExtraInfo());

        // The access point is derived only from the APN string.
        AccessPoint ap = AccessPoint.fromApnName(state.getApnName());
        state.setAccessPoint(ap);
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                // Subtypes are tested for 3G first, then LTE as 4G, and everything else falls to
                // 2G, including unknown values. For example, NETWORK_TYPE_EDGE gives MOBILE_2G and
                // NETWORK_TYPE_LTE gives MOBILE_4G.
                state.setType(isThreeG(info.getSubtype()) ? NetworkType.MOBILE_3G
                        : (is4G(info.getSubtype()) ? NetworkType.MOBILE_4G
                        : NetworkType.MOBILE_2G));
                break;
            case ConnectivityManager.TYPE_WIFI:
                state.setType(NetworkType.WIFI);
                break;
            // Ethernet is grouped with unknown types as OTHERS, not as the ETHERNET constant.
            case ConnectivityManager.TYPE_ETHERNET:
            default:
                state.setType(NetworkType.OTHERS);
                break;
        }
        state.setRawInfo(info);

        return state;
    }

    private NetworkState() {
    }

    private NetworkState(final boolean connected, final String apnName,
                         final AccessPoint accessPoint, final NetworkType type) {
        setConnected(connected);
        setApnName(apnName);
        setAccessPoint(accessPoint);
        setType(type);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (o instanceof NetworkState) {
            NetworkState state = (NetworkState) o;
            // The APN is compared through getApnName, so null and "" count as equal. The access
            // point is not part of equality.
            return (state.isConnected() == isConnected()
                    && state.getType().equals(getType()) && state.getApnName()
                    .equals(getApnName()));
        } else
            return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getApnName() {
        // Mapping null to "" means equals can call equals on the APN name without a null check.
        return (apnName == null) ? "" : apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public NetworkType getType() {
        return type;
    }

    public void setType(NetworkType type) {
        this.type = type;
    }


    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    public void setAccessPoint(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    @Override
    public String toString() {
        return "NetworkState [connected=" + connected + ", apnName=" + apnName
                + ", type=" + type + ", accessPoint=" + accessPoint + "]";
    }

    /**
     * Covers the EVDO revisions, the HSPA family, UMTS and eHRPD; any subtype outside these cases
     * is not 3G.
     */
    private static boolean isThreeG(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only LTE counts as 4G.
     */
    public static boolean is4G(int subtype) {
        return subtype == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public void setRawInfo(NetworkInfo moreInfo) {
        this.rawInfo = moreInfo;
    }
}
