package edu.nornedor.raven.core.audio;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;

/**
 * One sound file of a signal, with its format and the time its first sample was recorded.
 * <p>
 * A signal may use only part of the file, from {@link #getFirstFrame()} for
 * {@link #getFrameCount()} frames, so that a short stretch of a long recording stays small.
 */
public class SignalFile {

    private final Path path;
    private final RavenAudioFileFormat format;
    private final Instant start;
    private final Duration zeroCrossPeriod;
    private final long firstFrame;
    private final long frameCount;

    /**
     * @param path            the sound file
     * @param format          its format
     * @param start           when its first sample was recorded
     * @param zeroCrossPeriod kept with the file; may be null
     */
    public SignalFile(Path path, RavenAudioFileFormat format, Instant start, Duration zeroCrossPeriod) {
        this(path, format, start, zeroCrossPeriod, 0, format.getFrameCount());
    }

    SignalFile(Path path, RavenAudioFileFormat format, Instant start, Duration zeroCrossPeriod,
            long firstFrame, long frameCount) {
        this.path = path;
        this.format = format;
        this.start = start;
        this.zeroCrossPeriod = zeroCrossPeriod;
        this.firstFrame = firstFrame;
        this.frameCount = frameCount;
    }

    /** @return the sound file */
    public Path getPath() {
        return path;
    }

    /** @return the format of the whole file */
    public RavenAudioFileFormat getFormat() {
        return format;
    }

    /** @return when the file's first sample (not the first one used) was recorded */
    public Instant getStartTime() {
        return start;
    }

    /** @return the first frame of the file that the signal uses */
    long getFirstFrame() {
        return firstFrame;
    }

    /** @return the frames of the file that the signal uses */
    long getFrameCount() {
        return frameCount;
    }

    /** @return when the first frame used was recorded */
    Instant getUsedStartTime() {
        return start.plusNanos(Math.round(firstFrame * 1e9 / format.getSampleRate()));
    }

    /** @return this part of the file, moved to another path */
    SignalFile withPath(Path newPath) {
        return new SignalFile(newPath, format, start, zeroCrossPeriod, firstFrame, frameCount);
    }

    /** @return the given part of the file, with the given start time of its frame 0 */
    SignalFile part(Instant newStart, long newFirstFrame, long newFrameCount) {
        return new SignalFile(path, format, newStart, zeroCrossPeriod, newFirstFrame, newFrameCount);
    }

    @Override
    public String toString() {
        return "SignalFile[" + path + ", " + start + ", frames " + firstFrame + "+" + frameCount + "]";
    }
}
