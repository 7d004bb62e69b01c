/*
 * Runs the native video code on real media that TestMedia builds with ffmpeg in a temporary
 * folder, and loads the native library before each test. The tests probe stream parameters, cut
 * and merge media, record raw frames to MP4, and check the pixel-format conversions byte for byte.
 * Durations are compared with a tolerance because container timing is not exact to the
 * millisecond.
 */
package com.zaltatro.showguys.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.showguys.video.media.PixelFormat;
import com.zaltatro.showguys.video.record.VideoRecord;
import com.zaltatro.showguys.video.record.videocodec.VideoCodecParameters;
import com.zaltatro.showguys.video.videoutils.FfmpegCutMergeUtils;
import com.zaltatro.showguys.video.videoutils.FfmpegFormatParamsUtils;
import com.zaltatro.showguys.video.videoutils.PixelTransUtils;
import com.zaltatro.showguys.video.videoutils.VideoParams;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestMedia.loadNative();
    }

    @Test
    public void probeReadsTheVideoParameters() throws Exception {
        // 160x120 at 25 fps for 2 seconds gives 2 × 25 = 50 frames, and an AAC track is added.
        File video = TestMedia.video(tmp.getRoot(), "a.mp4", 160, 120, 2, true);
        VideoParams params = FfmpegFormatParamsUtils.getVideoParams(video.getPath());
        assertEquals(160, params.width);
        assertEquals(120, params.height);
        assertEquals(25, params.frameRate);
        assertEquals(50, params.frameCount);
        // A tolerance of 50 ms covers container rounding around the 2000 ms length.
        assertEquals(2000, params.duration, 50);
        assertTrue(params.bitRate > 0);
        assertTrue(params.hasAudioStream);
        assertEquals(PixelFormat.I420P, params.pixelFormat);

        assertFalse(FfmpegFormatParamsUtils.getVideoParams(
                TestMedia.video(tmp.getRoot(), "mute.mp4", 64, 48, 1, false).getPath()).hasAudioStream);
        // A file with no video stream (an MP3 tone) and a file that does not exist both probe to
        // null.
        assertNull(FfmpegFormatParamsUtils.getVideoParams(TestMedia.tone(tmp.getRoot(), "tone.mp3", 1).getPath()));
        assertNull(FfmpegFormatParamsUtils.getVideoParams(new File(tmp.getRoot(), "none.mp4").getPath()));
    }

    @Test
    public void cutAudioKeepsTheRangeAndMergeSumsTheParts() throws Exception {
        File song = TestMedia.tone(tmp.getRoot(), "song.mp3", 3);
        File cut = new File(tmp.getRoot(), "song_cut.mp3");
        // Cutting 500–2000 ms keeps 1500 ms, checked within 60 ms.
        assertTrue(FfmpegCutMergeUtils.cutAudio(song.getPath(), 500, 2000, cut.getPath()));
        assertEquals(1500, TestMedia.durationMs(cut), 60);
        assertFalse(FfmpegCutMergeUtils.cutAudio(new File(tmp.getRoot(), "missing.mp3").getPath(), 0, 1000,
                new File(tmp.getRoot(), "x.mp3").getPath()));

        File a = TestMedia.video(tmp.getRoot(), "a.mp4", 64, 48, 2, false);
        File b = TestMedia.video(tmp.getRoot(), "b.mp4", 64, 48, 1, false);
        File merged = new File(tmp.getRoot(), "merged.mp4");
        // Merging a 2 s clip and a 1 s clip gives about 3000 ms.
        assertTrue(FfmpegCutMergeUtils.mergeVideo(merged.getPath(), new String[]{a.getPath(), b.getPath()}));
        assertEquals(3000, FfmpegFormatParamsUtils.getVideoParams(merged.getPath()).duration, 50);
        assertFalse(FfmpegCutMergeUtils.mergeVideo(new File(tmp.getRoot(), "none.mp4").getPath(),
                new String[]{new File(tmp.getRoot(), "gone.mp4").getPath()}));
    }

    /**
     * Frames reach the encoder once each at the output rate; a frame after a pause is written again
     * for every frame interval it covers.
     */
    @Test
    public void recordingEncodesFramesIntoAnMp4() throws Exception {
        File out = new File(tmp.getRoot(), "part.mp4");
        VideoRecord record = new VideoRecord();
        record.setVideoCodecParameters(VideoCodecParameters.VideoCodecParametersBuilder.create()
                .setWidth(64).setHeight(48).setFrameRate(25).setBitRate(200000).setKeyIFrameInterval(1)
                .setOutFile(out.getPath()).build());
        record.start();
        byte[] rgba = new byte[64 * 48 * 4];
        // 1000, 1040 and 1080 are 40 ms apart, one frame at 25 fps, so each is written once; 1240
        // comes 160 ms after 1080, four intervals, so it is written four times, making 3 + 4 = 7
        // frames.
        for (long ts : new long[]{1000, 1040, 1080, 1240}) {
            record.record(rgba, 64, 48, ts);
        }
        record.stop();
        VideoParams params = FfmpegFormatParamsUtils.getVideoParams(out.getPath());
        assertEquals(64, params.width);
        assertEquals(3 + 4, TestMedia.frames(out));
        // After stop, no file named after the output with ".h264" appended is left behind.
        assertFalse(new File(out.getPath() + ".h264").exists());
    }

    @Test
    public void pixelFormatsConvertScaleAndRotate() {
        // 2x2 RGBA: red, green / blue, white
        byte[] rgba = {(byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255,
                0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
        // A 2x2 I420 frame needs 6 bytes: 4 Y, then 1 U, then 1 V.
        byte[] i420 = new byte[6];
        PixelTransUtils.ARGBToI420(rgba, 2, 2, i420, 2, 2, 0);
        assertArrayEquals(new byte[]{82, (byte) 144, 41, (byte) 235, 90, (byte) 240}, i420);
        byte[] yv12 = new byte[6];
        PixelTransUtils.I420ToYv12(i420, 2, 2, yv12, 2, 2, 0);
        // YV12 holds the same bytes with the two chroma bytes swapped, V (240) before U (90).
        assertArrayEquals(new byte[]{82, (byte) 144, 41, (byte) 235, (byte) 240, 90}, yv12);
        byte[] back = new byte[6];
        PixelTransUtils.Yv12ToI420(yv12, 2, 2, back, 2, 2, 0);
        assertArrayEquals(i420, back);

        // rotated 90 degrees clockwise: blue, red / white, green
        byte[] turned = new byte[6];
        // With rotation 90 the Y plane is reordered to blue, red, white, green: 41, 82, 235, 144.
        PixelTransUtils.ARGBToI420(rgba, 2, 2, turned, 2, 2, 90);
        assertArrayEquals(new byte[]{41, 82, (byte) 235, (byte) 144}, java.util.Arrays.copyOf(turned, 4));

        // I420 back to RGBA: the colours come back within rounding
        byte[] rgbaBack = new byte[16];
        PixelTransUtils.I420ToRBGA(i420, 2, 2, rgbaBack, 2, 2);
        // Byte 12 is the red channel of the white pixel and byte 3 the alpha of the first pixel,
        // which comes back as 255.
        assertEquals(255, rgbaBack[12] & 0xff, 3);
        assertEquals(255, rgbaBack[3] & 0xff);

        // a 4x2 I420 frame with stride 4 holds a 2x2 picture: padding is stripped
        byte[] padded = {1, 2, 9, 9, 3, 4, 9, 9, 5, 9, 6, 9};
        byte[] packed = new byte[6];
        // With a source stride of 4, each Y row is 1,2 or 3,4 followed by padding, and each chroma
        // row of stride 2 gives U 5 and V 6, which packs to 1..6.
        PixelTransUtils.I420Format(padded, 2, 2, packed, 4, 2);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, packed);

        // NV21 4x4 scaled down to 2x2 keeps every other pixel and the interleaved V/U pair
        byte[] nv21 = new byte[24];
        for (int i = 0; i < 16; i++) nv21[i] = (byte) i;
        nv21[16] = 100;
        nv21[17] = 50;
        byte[] small = new byte[6];
        // Scaling 4x4 to 2x2 keeps the luma at (0,0), (2,0), (0,2) and (2,2), values 0, 2, 8 and
        // 10, plus the first V/U pair, 100 and 50.
        PixelTransUtils.Nv21Scale(nv21, 4, 4, small, 2, 2, 0);
        assertArrayEquals(new byte[]{0, 2, 8, 10, 100, 50}, small);
    }
}
