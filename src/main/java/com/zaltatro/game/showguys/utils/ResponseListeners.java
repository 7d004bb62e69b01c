/*
 * Keeps a process-wide list of listeners for WeChat SDK responses: register adds a listener only
 * once, and getListeners hands callers a synchronized wrapper over that same list.
 */
package com.zaltatro.game.showguys.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 微信回调监听的注册表
 */
public class ResponseListeners {
    private static final ArrayList<ResponseListener> listeners = new ArrayList<>();

    public static synchronized void register(ResponseListener bridge) {
        if (!listeners.contains(bridge)) {
            listeners.add(bridge);
        }
    }

    public static synchronized List<ResponseListener> getListeners() {
        return Collections.synchronizedList(listeners);
    }

    public interface ResponseListener {
        void onResponse(com.tencent.mm.opensdk.modelbase.BaseResp resp);
    }
}
