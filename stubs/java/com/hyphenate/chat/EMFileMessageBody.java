package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK's EMFileMessageBody: a body that carries a file kept at a
 * local path.
 */
public abstract class EMFileMessageBody extends EMMessageBody {

    String localUrl;
    String fileName;

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
