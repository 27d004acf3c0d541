package edu.nornedor.raven.core.audio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.IntBinaryOperator;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes 16-bit WAV files for tests.
 */
public final class ToneFiles {

    private ToneFiles() {
    }

    /**
     * @param file      the file to write
     * @param rate      sample rate
     * @param seconds   length
     * @param frequency tone frequency in Hz, amplitude one half
     * @return the mono file
     * @throws IOException when it cannot be written
     */
    public static Path write(Path file, int rate, double seconds, double frequency) throws IOException {
        return write(file, rate, 1, (int) Math.round(rate * seconds),
                (i, channel) -> (int) Math.round(16384 * Math.sin(2 * Math.PI * frequency * i / rate)));
    }

    /**
     * @param file     the file to write
     * @param rate     sample rate
     * @param channels channel count
     * @param frames   length in samples
     * @param sample   the value of each sample, from its index and channel
     * @return the file
     * @throws IOException when it cannot be written
     */
    public static Path write(Path file, int rate, int channels, int frames, IntBinaryOperator sample)
            throws IOException {
        byte[] bytes = new byte[frames * channels * 2];
        for (int i = 0; i < frames * channels; i++) {
            int v = sample.applyAsInt(i / channels, i % channels);
            bytes[2 * i] = (byte) v;
            bytes[2 * i + 1] = (byte) (v >> 8);
        }
        AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, frames),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }
}
