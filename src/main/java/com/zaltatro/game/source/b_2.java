package com.zaltatro.game.source;

import java.io.File;

/**
 * Listener for the proxy's cache progress.
 */
public interface b_2 {

    /**
     * @param cacheFile the file being filled, or the complete file at 100
     * @param url the remote url
     * @param percentsAvailable share of the file already cached, 0..100
     */
    void a(File cacheFile, String url, int percentsAvailable);
}
