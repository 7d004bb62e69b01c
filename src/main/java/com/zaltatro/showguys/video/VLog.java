package com.zaltatro.showguys.video;

import com.zaltatro.showguys.framework.util.Logger;

/**
 * The video engine's name for the app's log, with the on/off form its callers use.
 */
public class VLog extends Logger {

    public static void d(boolean enabled, String msg) {
        log(enabled, msg);
    }
}
