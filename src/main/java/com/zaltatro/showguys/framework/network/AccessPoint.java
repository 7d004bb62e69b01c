/*
 * Maps APN names to a fixed set of constants with numeric flags. fromApnName matches
 * case-insensitively and falls back to NONE for null or unmatched names.
 */
package com.zaltatro.showguys.framework.network;

/**
 * The mobile access point (APN) a connection goes through; NONE for wifi and unknown names.
 */
public enum AccessPoint {
    NONE(null, 0),
    CMNET("cmnet", 1),
    CMWAP("cmwap", 2),
    UNINET("uninet", 3),
    UNIWAP("uniwap", 4),
    NET_3G("3gnet", 5),
    WAP_3G("3gwap", 6),
    CTNET("ctnet", 7),
    CTWAP("ctwap", 8);

    private final String apnName;
    private final int flag;

    AccessPoint(String apnName, int flag) {
        this.apnName = apnName;
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public static AccessPoint fromApnName(String apnName) {
        if (apnName != null) {
            for (AccessPoint ap : values()) {
                // NONE's apnName is null, and equalsIgnoreCase(null) is false, so NONE comes only
                // from the fallback. Example: "CMWAP" gives CMWAP, whose flag is 2.
                if (apnName.equalsIgnoreCase(ap.apnName)) {
                    return ap;
                }
            }
        }
        return NONE;
    }
}
