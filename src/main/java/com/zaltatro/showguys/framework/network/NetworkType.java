/*
 * Lists the connection kinds, each with a display name, an availability flag and a numeric flag.
 * Only NONE is marked unavailable.
 */
package com.zaltatro.showguys.framework.network;

public enum NetworkType {
    NONE("None", false, 0),
    WIFI("wifi", true, 1),
    MOBILE_2G("2G", true, 2),
    MOBILE_3G("3G", true, 3),
    MOBILE_4G("4G", true, 4),
    /**
     * ETHERNET and OTHERS share flag 100, so the flag alone cannot tell them apart. The mobile
     * flags rise with the generation: 2, 3 and 4.
     */
    ETHERNET("Ethernet", true, 100),
    OTHERS("Other", true, 100);

    private String friendlyName;
    private boolean available;
    private int flag;

    private NetworkType(String friendlyName, boolean available, int flag) {
        setFriendlyName(friendlyName);
        setAvailable(available);
        setFlag(flag);
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
