package edu.nornedor.raven.core.audio;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;

/**
 * One sound file of a signal, with its format and the time its first sample was recorded.
 */
public class SignalFile {

    /**
     * @param path            the sound file
     * @param format          its format
     * @param start           when its first sample was recorded
     * @param zeroCrossPeriod kept with the file; may be null
     */
    public SignalFile(Path path, RavenAudioFileFormat format, Instant start, Duration zeroCrossPeriod) {
        throw new UnsupportedOperationException("[signal]");
    }
}
