package com.zaltatro.showguys.framework.network;

/**
 * The mobile operator, told by the MCC+MNC at the start of the subscriber id (IMSI). The spid is
 * the operator's number in the request header; 0 when unknown.
 */
public enum Carrier {
    NONE(0),
    CHINA_MOBILE(1, "46000", "46002", "46004", "46007", "46008"),
    CHINA_UNICOM(2, "46001", "46006", "46009"),
    CHINA_TELECOM(3, "46003", "46005", "46011");

    private final int spid;
    private final String[] prefixes;

    Carrier(int spid, String... prefixes) {
        this.spid = spid;
        this.prefixes = prefixes;
    }

    public int getSpid() {
        return spid;
    }

    public static Carrier fromSubscriberId(String subscriberId) {
        if (subscriberId != null) {
            for (Carrier carrier : values()) {
                for (String prefix : carrier.prefixes) {
                    if (subscriberId.startsWith(prefix)) {
                        return carrier;
                    }
                }
            }
        }
        return NONE;
    }
}
