package com.hyphenate.chat;

import java.io.File;

/**
 * Stand-in for the Hyphenate IM SDK's EMNormalFileMessageBody: a plain file; its size is read
 * from the local file.
 */
public class EMNormalFileMessageBody extends EMFileMessageBody {

    public long getFileSize() {
        return localUrl == null ? 0 : new File(localUrl).length();
    }
}
