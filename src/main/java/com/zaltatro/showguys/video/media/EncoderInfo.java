/*
 * Settings for one encoding session: MIME type, frame size, bitrate, frame rate, key-frame
 * interval and output path. createBuilder returns a Builder whose setters fill a single
 * EncoderInfo and return the builder so calls can be chained. build hands back that same instance.
 */
package com.zaltatro.showguys.video.media;

public class EncoderInfo {
    //视频格式
    public String mine;

    //宽度
    public int width;

    //高度
    public int height;

    //码率
    public int bitrate;

    //帧率
    public int frameRate;

    /**
     * MediaEncoder treats zero or negative as unset and configures an interval of 1 instead.
     */
    public int keyIFrameInterval;

    //文件路径
    public String outFile;

    public static final Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private EncoderInfo info = new EncoderInfo();

        public Builder setMine(String mine) {
            info.mine = mine;
            return this;
        }

        public Builder setWidth(int width) {
            info.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            info.height = height;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            info.bitrate = bitrate;
            return this;
        }

        public Builder setFrameRate(int fr) {
            info.frameRate = fr;
            return this;
        }

        public Builder setOutFile(String path) {
            info.outFile = path;
            return this;
        }

        public Builder setKeyIFrameInterval(int interval) {
            info.keyIFrameInterval = interval;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setter calls made after build
         * still change it.
         */
        public EncoderInfo build() {
            return info;
        }
    }
}
