package com.zaltatro.game.source;

/**
 * Some info about data source.
 *
 */
public class SourceInfo {

    /**
     * url of the data source
     */
    public final String url;

    /**
     * length of the data source
     */
    public final int length;

    /**
     * mime-type of data source
     */
    public final String mime;

    /**
     * All fields are final, so an instance never changes after it is built here.
     */
    public SourceInfo(String url, int length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    @Override
    public String toString() {
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", length=" + length +
                ", mime='" + mime + '\'' +
                '}';
    }
}
