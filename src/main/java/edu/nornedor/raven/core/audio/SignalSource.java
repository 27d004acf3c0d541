package edu.nornedor.raven.core.audio;

import edu.nornedor.raven.core.chart.HorizontalExtent;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.function.Function;

/**
 * A signal made of one or more sound files, ordered by their start times and read as one.
 */
public class SignalSource {

    /**
     * @param files   the first files, or null
     * @param padGaps whether the time between one file's end and the next file's start is read as silence
     */
    public SignalSource(List<SignalFile> files, boolean padGaps) {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @param file a file to add in order of start time */
    public void addSignalFile(SignalFile file) {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return the files, by start time */
    public List<SignalFile> getFileList() {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return the deepest folder that holds every file */
    public Path getCommonRootPath() {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return the format of the first file, which all files share */
    public RavenAudioFileFormat getSignalFormat() {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return when the first sample was recorded */
    public Instant getReferenceTime() {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return how long the signal lasts */
    public Duration getDurationComposite() {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return the signal's samples, from 0 */
    public HorizontalExtent getExtentComposite() {
        throw new UnsupportedOperationException("[signal]");
    }

    /**
     * @return a reader from the first sample
     * @throws IOException when the first file cannot be opened
     */
    public SignalReader getReader() throws IOException {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return whether gaps between files are read as silence */
    public boolean isPadGaps() {
        throw new UnsupportedOperationException("[signal]");
    }

    /**
     * @param path the .ravensignal file to write
     * @throws IOException when it cannot be written
     */
    public void save(Path path) throws IOException {
        throw new UnsupportedOperationException("[signal]");
    }

    /**
     * @param path a .ravensignal file
     * @return the signal it describes
     * @throws IOException when it cannot be read
     */
    public static SignalSource load(Path path) throws IOException {
        throw new UnsupportedOperationException("[signal]");
    }

    /**
     * @param signal a signal
     * @return a signal of its files that exist
     */
    public static SignalSource getSignalSourceWithoutMissingFiles(SignalSource signal) {
        throw new UnsupportedOperationException("[signal]");
    }

    /**
     * @param signal a signal
     * @param start  the first instant
     * @param end    the last instant
     * @return a signal of only the samples between the two instants
     */
    public static SignalSource getSubSignalOfTime(SignalSource signal, Instant start, Instant end) {
        throw new UnsupportedOperationException("[signal]");
    }

    /**
     * @param signal        a signal
     * @param askForNewRoot given the missing root, answers the folder it moved to, or null
     * @return true when the files' root exists, at once or after re-pointing them
     */
    public static boolean validateRootPath(SignalSource signal, Function<Path, Path> askForNewRoot) {
        throw new UnsupportedOperationException("[signal]");
    }

    /**
     * @param signal a signal
     * @return true when every file exists
     */
    public static boolean validateAllFilesExist(SignalSource signal) {
        throw new UnsupportedOperationException("[signal]");
    }
}
