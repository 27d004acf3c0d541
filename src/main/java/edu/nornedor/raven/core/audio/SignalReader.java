package edu.nornedor.raven.core.audio;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a signal's samples in order, across its files, as floats from -1 to 1.
 */
public class SignalReader implements AutoCloseable {

    private static final Logger sLog = LoggerFactory.getLogger(SignalReader.class);

    /** Frames decoded at a time, so a long read needs no buffer of its own size. */
    private static final int BLOCK_FRAMES = 8192;

    private final List<SignalFile> files;
    private final long[] offsets;
    private final long total;
    private final int numChannels;

    private long position;
    /** The file open. */
    private int current;
    private AudioInputStream stream;
    private byte[] buffer = new byte[0];

    /**
     * @param files       the signal's files, in order
     * @param offsets     the sample of the signal at which each file's used part starts
     * @param total       the samples of the signal
     * @param numChannels the channels every file has
     * @throws IOException when the first file cannot be opened
     */
    SignalReader(List<SignalFile> files, long[] offsets, long total, int numChannels) throws IOException {
        this.files = files;
        this.offsets = offsets;
        this.total = total;
        this.numChannels = numChannels;
        if (!files.isEmpty()) {
            open(0);
        }
    }

    /**
     * Reads the next samples.
     *
     * @param count    samples a channel to read
     * @param channels the channels to read, numbered from 1; channel {@code channels[i]} goes to
     *                 {@code dest[i]}
     * @param dest     receives the samples
     * @param offset   index in each {@code dest[i]} of the first sample
     * @return samples read a channel, fewer than count at the end of the signal
     * @throws IOException when a file cannot be read
     */
    public int readData(int count, int[] channels, float[][] dest, int offset) throws IOException {
        int toRead = (int) Math.min(count, total - position);
        int done = 0;
        while (done < toRead) {
            // Files open only as the position reaches them, so one stream is open at a time.
            while (current + 1 < files.size() && offsets[current + 1] <= position) {
                open(current + 1);
            }
            long fileStart = offsets[current];
            long fileEnd = fileStart + files.get(current).getFrameCount();
            int n;
            if (position >= fileStart && position < fileEnd) {
                n = (int) Math.min(Math.min(toRead - done, fileEnd - position), BLOCK_FRAMES);
                readFrames(n, channels, dest, offset + done);
            } else {
                // Silence before the first file (a sub-signal may start in a gap) or after the one open.
                long gapEnd = position < fileStart ? fileStart
                        : current + 1 < files.size() ? offsets[current + 1] : total;
                n = (int) Math.min(toRead - done, gapEnd - position);
                for (int c = 0; c < channels.length; c++) {
                    Arrays.fill(dest[c], offset + done, offset + done + n, 0f);
                }
            }
            done += n;
            position += n;
        }
        return toRead;
    }

    private void open(int index) throws IOException {
        close();
        current = index;
        SignalFile file = files.get(index);
        boolean decoded;
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(file.getPath().toFile());
            stream = AudioFileUtils.toPcm(in);
            decoded = stream != in;
        } catch (UnsupportedAudioFileException e) {
            throw new IOException("Cannot decode " + file.getPath(), e);
        }
        skipFully(file.getFirstFrame() * stream.getFormat().getFrameSize(), decoded);
        sLog.debug("Reading {}", file);
    }

    private void skipFully(long bytes, boolean decoded) throws IOException {
        while (bytes > 0) {
            // A decoder may refuse to skip (jflac throws), so decoded frames are read and dropped.
            long skipped = decoded ? 0 : stream.skip(bytes);
            if (skipped <= 0) {
                ensureBuffer((int) Math.min(bytes, 65536));
                skipped = stream.read(buffer, 0, (int) Math.min(bytes, buffer.length));
                if (skipped < 0) {
                    return;
                }
            }
            bytes -= skipped;
        }
    }

    private void ensureBuffer(int size) {
        if (buffer.length < size) {
            buffer = new byte[size];
        }
    }

    private void readFrames(int n, int[] channels, float[][] dest, int at) throws IOException {
        AudioFormat format = stream.getFormat();
        int frameSize = format.getFrameSize();
        int bytes = n * frameSize;
        ensureBuffer(bytes);
        int got = 0;
        while (got < bytes) {
            int r = stream.read(buffer, got, bytes - got);
            if (r < 0) {
                // A decoder may give a few frames fewer than counted; silence keeps the timeline.
                Arrays.fill(buffer, got, bytes, (byte) 0);
                break;
            }
            got += r;
        }
        int sampleBytes = frameSize / numChannels;
        boolean bigEndian = format.isBigEndian();
        float scale = 1f / (1L << (sampleBytes * 8 - 1));
        for (int c = 0; c < channels.length; c++) {
            int first = (channels[c] - 1) * sampleBytes;
            for (int i = 0; i < n; i++) {
                int p = i * frameSize + first;
                // Assemble from the most significant byte so the sign comes from it.
                int value = bigEndian ? buffer[p] : buffer[p + sampleBytes - 1];
                for (int b = 1; b < sampleBytes; b++) {
                    value = value << 8 | (buffer[bigEndian ? p + b : p + sampleBytes - 1 - b] & 0xFF);
                }
                dest[c][at + i] = value * scale;
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
