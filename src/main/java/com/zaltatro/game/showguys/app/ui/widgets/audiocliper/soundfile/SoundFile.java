/*
 * Loads an audio file as 16-bit samples interleaved across channels, then reduces them to one gain
 * per frame for a waveform view. create checks that the path is a file and picks readWav for names
 * ending in .wav in any case, or decode for everything else. Both readers set sampleRate and
 * channels and return a little-endian ShortBuffer. computeGains then consumes that buffer to fill
 * numFrames and frameGains, which the getters expose.
 */
package com.zaltatro.game.showguys.app.ui.widgets.audiocliper.soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * An audio file read as 16-bit PCM and cut into frames of samplesPerFrame samples, each with a gain (the
 * square root of its loudest sample) for drawing the waveform. WAV files are read directly; other formats
 * are decoded with the platform's codecs.
 */
public class SoundFile {

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    private int numFrames;
    private int[] frameGains;

    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile();
        // The reader is chosen by file name alone: a .wav name holding other data fails readWav's
        // header check and does not fall back to the decoder.
        ShortBuffer samples = path.toLowerCase().endsWith(".wav") ? soundFile.readWav(file) : soundFile.decode(path);
        soundFile.computeGains(samples);
        if (listener != null) {
            listener.reportProgress(1.0);
        }
        return soundFile;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    private ShortBuffer readWav(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // The file must be at least 12 bytes long, and the tag words at offsets 0 and 8 must
            // match the RIFF/WAVE header; chunks start right after that, at offset 12.
            if (data.length < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) {
                throw new IOException("not a RIFF/WAVE file: " + file);
            }
            int pos = 12;
            int bits = 0;
            // Each chunk has an 8-byte header (id, then little-endian size) followed by its body.
            // The fmt chunk must come before the data chunk, because the bit depth checked there
            // is set only by fmt.
            while (pos + 8 <= data.length) {
                int id = buf.getInt(pos);
                int size = buf.getInt(pos + 4);
                if (id == 0x20746d66) { // "fmt "
                    // Inside the fmt body, channels sit at +2, the sample rate at +4 and bits per
                    // sample at +14; adding the 8-byte header gives pos+10, pos+12 and pos+22.
                    channels = buf.getShort(pos + 10);
                    sampleRate = buf.getInt(pos + 12);
                    bits = buf.getShort(pos + 22);
                } else if (id == 0x61746164) { // "data"
                    if (bits != 16 || channels <= 0) {
                        throw new IOException("only 16-bit PCM WAV is read: " + file);
                    }
                    buf.position(pos + 8);
                    // The limit is clamped to the file length, so a data chunk whose declared size
                    // runs past the end is read up to the end instead of failing.
                    buf.limit(Math.min(data.length, pos + 8 + size));
                    return buf.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                }
                // Chunk bodies are padded to an even length, so an odd size skips one extra byte:
                // a 13-byte chunk at 12 moves pos to 12 + 8 + 13 + 1 = 34.
                pos += 8 + size + (size & 1);
            }
            throw new IOException("no data chunk: " + file);
        }
    }

    private ShortBuffer decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio track: " + path);
            }
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            throw e;
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        try {
            while (true) {
                // Feeding and draining share one loop: input stops once the end-of-stream flag is
                // queued, but output keeps being drained until a buffer carries that flag back.
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int n = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (n < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, n, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer b = codec.getOutputBuffer(out);
                    byte[] chunk = new byte[info.size];
                    b.position(info.offset);
                    b.get(chunk);
                    pcm.write(chunk);
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.stop();
            codec.release();
            extractor.release();
        }
        return ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
    }

    private void computeGains(ShortBuffer samples) {
        // Example: 2 channels and 5000 interleaved samples give 2500 per channel and (2500 + 1023)
        // / 1024 = 3 frames, the last one partial.
        int perChannel = samples.remaining() / channels;
        numFrames = (perChannel + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            int gain = 0;
            // Each step reads one sample per channel and averages their absolute values; the
            // remaining() check ends the last, partial frame when a full set of channels is no
            // longer left.
            for (int j = 0; j < SAMPLES_PER_FRAME && samples.remaining() >= channels; j++) {
                int value = 0;
                for (int c = 0; c < channels; c++) {
                    value += Math.abs(samples.get());
                }
                gain = Math.max(gain, value / channels);
            }
            // The gain is the square root of the loudest averaged sample: a peak of 10000 gives
            // 100, and full scale gives about 181.
            frameGains[frame] = (int) Math.sqrt(gain);
        }
    }
}
