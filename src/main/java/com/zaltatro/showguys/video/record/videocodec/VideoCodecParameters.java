/*
 * Holds the output file, size, bit rate, frame rate, key-frame interval and codec of a recording,
 * with a fluent builder that fills in a single instance. Nothing is checked, so any field that is
 * not set keeps its Java default of 0 or null, except codecType, which starts at H264.
 */
package com.zaltatro.showguys.video.record.videocodec;

/**
 * Encoder settings of a recording.
 */
public class VideoCodecParameters {
    public enum CodecType {
        H264, H265
    }

    public String outFile;
    public int width;
    public int height;
    public int bitRate;
    public int frameRate;
    public int keyIFrameInterval;
    public CodecType codecType = CodecType.H264;

    public static class VideoCodecParametersBuilder {
        /**
         * build returns this same object rather than a copy, so calling a setter after build
         * changes the parameters already handed out, and each call to build returns that one
         * instance.
         */
        private final VideoCodecParameters parameters = new VideoCodecParameters();

        public static VideoCodecParametersBuilder create() {
            return new VideoCodecParametersBuilder();
        }

        public VideoCodecParametersBuilder setOutFile(String outFile) {
            parameters.outFile = outFile;
            return this;
        }

        public VideoCodecParametersBuilder setWidth(int width) {
            parameters.width = width;
            return this;
        }

        public VideoCodecParametersBuilder setHeight(int height) {
            parameters.height = height;
            return this;
        }

        public VideoCodecParametersBuilder setBitRate(int bitRate) {
            parameters.bitRate = bitRate;
            return this;
        }

        public VideoCodecParametersBuilder setFrameRate(int frameRate) {
            parameters.frameRate = frameRate;
            return this;
        }

        public VideoCodecParametersBuilder setKeyIFrameInterval(int keyIFrameInterval) {
            parameters.keyIFrameInterval = keyIFrameInterval;
            return this;
        }

        public VideoCodecParametersBuilder setCodecType(CodecType codecType) {
            parameters.codecType = codecType;
            return this;
        }

        public VideoCodecParameters build() {
            return parameters;
        }
    }
}
