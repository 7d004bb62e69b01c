/*
 * A SourceInfoCache that stores nothing: get always returns null and put discards its arguments.
 */
package com.zaltatro.game.source.info;

import com.zaltatro.game.source.SourceInfo;

/**
 * Cache that contains nothing.
 *
 */
public class NullSourceCache implements SourceInfoCache {

    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
    }
}
