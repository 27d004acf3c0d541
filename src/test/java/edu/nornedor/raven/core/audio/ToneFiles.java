package edu.nornedor.raven.core.audio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Writes 16-bit mono WAV files of a sine tone for tests.
 */
public final class ToneFiles {

    private ToneFiles() {
    }

    /**
     * @param file      the file to write
     * @param rate      sample rate
     * @param seconds   length
     * @param frequency tone frequency in Hz, amplitude one half
     * @return the file
     * @throws IOException when it cannot be written
     */
    public static Path write(Path file, int rate, double seconds, double frequency) throws IOException {
        int frames = (int) Math.round(rate * seconds);
        byte[] bytes = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            short v = (short) Math.round(16384 * Math.sin(2 * Math.PI * frequency * i / rate));
            bytes[2 * i] = (byte) v;
            bytes[2 * i + 1] = (byte) (v >> 8);
        }
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, frames),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }
}
