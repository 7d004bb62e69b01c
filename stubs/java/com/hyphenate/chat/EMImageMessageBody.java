/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's EMImageMessageBody, which no registry serves. The
 * image is a local file; there is no separate server thumbnail, so the thumbnail path is empty.
 */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    EMDownloadStatus thumbnailStatus = EMDownloadStatus.SUCCESSED;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailStatus;
    }

    public String thumbnailLocalPath() {
        return "";
    }
}
