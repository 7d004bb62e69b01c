package com.zaltatro.game.showguys.utils.cachedPlayer;

import com.zaltatro.game.cache.file.f;

import java.io.File;

/**
 * Cache names ignore the host and the first two path segments. URLs that differ only there share
 * one cache file; a URL with no segment past those is named by the whole URL.
 */
public class ProxyFileNameGenerator extends f {
    @Override
    public String a(String url) {
        String fixedNamePart = buildRelativePath(url);

        return super.a(fixedNamePart.length() > 0 ? fixedNamePart : url);
    }

    protected String buildRelativePath(String url) {
        // keeps the path segments from the fourth one on,
        // e.g. www.host.example/a/b/c/d.jpg -> /c/d.jpg

        String[] nameParts = url.split("://")[1].split("/");

        StringBuffer sb = new StringBuffer();

        // With fewer than four parts the result is an empty string.
        for (int i = 3; i < nameParts.length; i++) {

            sb.append(File.separator).append(nameParts[i]);

        }

        return sb.toString();
    }
}
