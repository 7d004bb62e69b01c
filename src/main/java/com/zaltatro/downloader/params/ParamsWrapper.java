package com.zaltatro.downloader.params;

/**
 * What a caller asks to download: the task key, the remote url, and the file to save it as.
 */
public class ParamsWrapper {
    private String key;
    private String resUrl;
    private String savePath;
    private String fileName;
    private long fileSize;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    /** The path the file is saved as (set with setSavePath). */
    public String getFilePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Expected size in bytes, 0 while unknown. */
    public long getFileSize() {
        return fileSize;
    }
}
