package com.zaltatro.game.source.info;

import com.zaltatro.game.source.SourceInfo;

/**
 * Caching for {@link com.zaltatro.game.source.SourceInfo}.
 *
 */
public interface SourceInfoCache {

    /**
     * Gets {@link com.zaltatro.game.source.SourceInfo} for source
     *
     * @param url the url for source
     * @return source's {@code SourceInfo}
     */
    SourceInfo get(String url);

    /**
     * Puts {@link com.zaltatro.game.source.SourceInfo} for source in cache.
     *
     * @param url the url for source
     * @param sourceInfo source's {@code SourceInfo}
     */
    void put(String url, SourceInfo sourceInfo);
}
