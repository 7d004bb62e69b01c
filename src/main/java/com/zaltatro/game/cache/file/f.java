package com.zaltatro.game.cache.file;

/**
 * {@link UrlFileNamer} under the name the proxy's callers extend: {@link #a(String)} is the
 * overridable form of {@link #generateName(String)}, and the proxy names files through
 * generateName, so an override of a decides the name.
 */
public class f extends UrlFileNamer {

    public String a(String url) {
        return super.generateName(url);
    }

    @Override
    public String generateName(String url) {
        return a(url);
    }
}
