/*
 * Contract for encoders: start with parameters, offer raw frames, stop, and receive start and stop
 * callbacks.
 */
package com.zaltatro.showguys.video.record.videocodec;

public interface VideoCodec {
	public static interface Callback {
		void onStart();
		void onStop();
	};

	void start(VideoCodecParameters parameters);

	void stop();

	void offerRawFrame(VideoFrame rawFrame);

	void setCallback(Callback callback);
}
