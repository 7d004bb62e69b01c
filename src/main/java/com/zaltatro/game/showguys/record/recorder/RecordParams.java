/*
 * Holds the settings for one recording, filled in through RecordParamsBuilder; JakeCameraRecord
 * turns width, height, bit rate, frame rate and output file into encoder parameters and uses speed
 * to derive the position frame rate.
 */
package com.zaltatro.game.showguys.record.recorder;

public class RecordParams {

    public int frameRate;

    public int bitRate;

    /**
     * The builder defaults this to NORMAL; JakeCameraRecord scales the position frame rate from
     * it.
     */
    public Speed speed;

    public String outFile;

    public int width;

    public int height;

    @Override
    public String toString() {
        return  "frameRate:"+frameRate+ " width:"+ width +  "  height:" + height + "  bitRate:" + bitRate+"  outFile:"+ outFile;
    }

    public static class RecordParamsBuilder {

        private RecordParams params;

        public static RecordParamsBuilder create() {
            return new RecordParamsBuilder();
        }

        /**
         * Defaults are speed NORMAL and 25 frames per second; width, height and bitRate stay 0 and
         * outFile stays null unless set.
         */
        public RecordParamsBuilder() {
            params = new RecordParams();
            params.speed = Speed.NORMAL;
            params.frameRate = 25;
        }

        public RecordParamsBuilder setWidth(int width) {
            params.width = width;
            return this;
        }

        public RecordParamsBuilder setHeight(int height) {
            params.height = height;
            return this;
        }

        public RecordParamsBuilder setBitRate(int bitRate) {
            params.bitRate = bitRate;
            return this;
        }

        public RecordParamsBuilder setFrameRate(int frameRate) {
            params.frameRate = frameRate;
            return this;
        }

        public RecordParamsBuilder setSpeed(Speed speed) {
            params.speed = speed;
            return this;
        }

        public RecordParamsBuilder setOutFile(String file) {
            params.outFile = file;
            return this;
        }

        /**
         * Returns the builder's own instance, so later setter calls on the same builder also
         * change params that were already built.
         */
        public RecordParams build() {
            return params;
        }

    }

}
