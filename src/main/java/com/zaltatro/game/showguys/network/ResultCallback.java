/*
 * Extends the framework response callback with an error hook that carries a state code and
 * message, and with progress reporting as current and total counts.
 */
package com.zaltatro.game.showguys.network;

import com.zaltatro.showguys.framework.network.ResponseCallback;
import com.zaltatro.showguys.framework.network.ResponseParser;

public interface ResultCallback<T extends ResponseParser> extends ResponseCallback<T> {

    void onError(int state, String msg);
    void onProgress(long cur, long total);
}
