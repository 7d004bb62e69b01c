package com.zaltatro.downloader;

/**
 * Base of the app's {@link FileStore}s.
 */
public abstract class AbstractFileStore implements FileStore {
}
