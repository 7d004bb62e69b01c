/*
 * Builds one static f through its a_2 builder and shares it with the player classes through
 * getProxy. Names come from ProxyFileNameGenerator, and the cache directory, size limit and
 * file-count limit are set only when supplied. Until init runs, getProxy returns null and
 * getProxyUrl returns null.
 */
package com.zaltatro.game.showguys.utils.cachedPlayer;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.game.source.f;

import java.io.File;
import java.io.IOException;

public class ProxyCacheManager {
    private static f proxyServer;

    public static void init(Context context, String cachePath, int maxCacheFileCount, long maxCacheSize) throws IOException {
        f.a_2 builder = new f.a_2(context);
        builder.a(new ProxyFileNameGenerator());

        if (TextUtils.isEmpty(cachePath) == false) {
            File cacheFile = new File(cachePath);
            if (cacheFile.exists() == false) {
                // Each mkdir creates one level and its result is ignored.
                cacheFile.getParentFile().mkdir();
                cacheFile.mkdir();
            }

            builder.a(cacheFile);
        }

        // A zero or negative limit is not passed to the builder, so the builder's own setting
        // stays in place.
        if (maxCacheSize > 0) {
            builder.a(maxCacheSize);
        }

        if (maxCacheFileCount > 0) {
            builder.a(maxCacheFileCount);
        }

        proxyServer = builder.a();
    }

    public static f getProxy() {
        return proxyServer;
    }

    public static String getProxyUrl(String remotePath) {
        return proxyServer != null ? proxyServer.a(remotePath) : null;
    }
}
