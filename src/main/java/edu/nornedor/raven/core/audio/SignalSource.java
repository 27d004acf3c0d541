package edu.nornedor.raven.core.audio;

import edu.nornedor.raven.core.chart.HorizontalExtent;
import edu.nornedor.raven.core.exception.UnsupportedAudioFileTypeException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A signal made of one or more sound files, ordered by their start times and read as one.
 * <p>
 * Samples are numbered from 0 at the reference time. With pad gaps on, a file starts at the sample
 * of its start time, or right after the file before when they overlap, and the samples between
 * files are silence; with it off, each file starts right after the one before.
 * <p>
 * The .ravensignal file is UTF-8 text: a line {@code padGaps=true} or {@code padGaps=false}, then
 * one line a file of tab-separated fields: start time of its frame 0 (ISO-8601), sample rate,
 * channels, bits a sample, frames in the file, first frame used, frames used, absolute path.
 */
public class SignalSource {

    private static final Logger sLog = LoggerFactory.getLogger(SignalSource.class);

    private static final String PAD_GAPS = "padGaps=";

    private final List<SignalFile> files = new ArrayList<>();
    private boolean padGaps;
    /** Set only for a sub-signal, which may start in a gap before its first file. */
    private Instant referenceTime;

    /**
     * @param files   the first files, or null
     * @param padGaps whether the time between one file's end and the next file's start is read as silence
     */
    public SignalSource(List<SignalFile> files, boolean padGaps) {
        this.padGaps = padGaps;
        if (files != null) {
            files.forEach(this::addSignalFile);
        }
    }

    /**
     * @param file a file to add in order of start time
     * @throws IllegalArgumentException with an {@link UnsupportedAudioFileTypeException} as cause, when
     *                                  its sample rate or channels differ from the first file's
     */
    public void addSignalFile(SignalFile file) {
        if (!files.isEmpty()) {
            RavenAudioFileFormat first = getSignalFormat();
            RavenAudioFileFormat format = file.getFormat();
            if (format.getSampleRate() != first.getSampleRate() || format.getNumChannels() != first.getNumChannels()) {
                throw new IllegalArgumentException(new UnsupportedAudioFileTypeException(file.getPath() + " has "
                        + format.getSampleRate() + " Hz and " + format.getNumChannels() + " channels, not "
                        + first.getSampleRate() + " Hz and " + first.getNumChannels() + " like the other files"));
            }
        }
        // After the files of equal start, so files without a time in their names keep their order.
        int i = files.size();
        while (i > 0 && files.get(i - 1).getUsedStartTime().isAfter(file.getUsedStartTime())) {
            i--;
        }
        files.add(i, file);
    }

    /** @return the files, by start time */
    public List<SignalFile> getFileList() {
        return Collections.unmodifiableList(files);
    }

    /** @return the deepest folder that holds every file, or null without files */
    public Path getCommonRootPath() {
        Path root = null;
        for (SignalFile file : files) {
            Path folder = file.getPath().toAbsolutePath().getParent();
            if (root == null) {
                root = folder;
            }
            while (!folder.startsWith(root)) {
                root = root.getParent();
            }
        }
        return root;
    }

    /** @return the format of the first file, which all files share */
    public RavenAudioFileFormat getSignalFormat() {
        return files.get(0).getFormat();
    }

    /** @return when the first sample was recorded */
    public Instant getReferenceTime() {
        return referenceTime != null ? referenceTime : files.get(0).getUsedStartTime();
    }

    /** @return how long the signal lasts */
    public Duration getDurationComposite() {
        return Duration.ofNanos(Math.round(getTotalSamples() * 1e9 / getSignalFormat().getSampleRate()));
    }

    /** @return the signal's samples, from 0 */
    public HorizontalExtent getExtentComposite() {
        return new HorizontalExtent(0, getTotalSamples());
    }

    /**
     * @return a reader from the first sample
     * @throws IOException when the first file cannot be opened
     */
    public SignalReader getReader() throws IOException {
        return new SignalReader(new ArrayList<>(files), getOffsets(), getTotalSamples(),
                files.isEmpty() ? 0 : getSignalFormat().getNumChannels());
    }

    /** @return whether gaps between files are read as silence */
    public boolean isPadGaps() {
        return padGaps;
    }

    /** @param padGaps whether gaps between files are read as silence */
    public void setPadGaps(boolean padGaps) {
        this.padGaps = padGaps;
    }

    /** @return the sample of the signal at which each file's used part starts */
    private long[] getOffsets() {
        long[] offsets = new long[files.size()];
        long end = 0;
        for (int i = 0; i < offsets.length; i++) {
            SignalFile file = files.get(i);
            offsets[i] = padGaps ? Math.max(end, toSample(file.getUsedStartTime())) : end;
            end = offsets[i] + file.getFrameCount();
        }
        return offsets;
    }

    private long getTotalSamples() {
        if (files.isEmpty()) {
            return 0;
        }
        long[] offsets = getOffsets();
        return offsets[offsets.length - 1] + files.get(files.size() - 1).getFrameCount();
    }

    private long toSample(Instant time) {
        return Math.round(Duration.between(getReferenceTime(), time).toNanos()
                * getSignalFormat().getSampleRate() / 1e9);
    }

    private Instant toTime(long sample) {
        return getReferenceTime().plusNanos(Math.round(sample * 1e9 / getSignalFormat().getSampleRate()));
    }

    /**
     * @param path the .ravensignal file to write
     * @throws IOException when it cannot be written
     */
    public void save(Path path) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(PAD_GAPS + padGaps);
        for (SignalFile file : files) {
            RavenAudioFileFormat format = file.getFormat();
            lines.add(String.join("\t", file.getStartTime().toString(), Double.toString(format.getSampleRate()),
                    Integer.toString(format.getNumChannels()), Integer.toString(format.getBitsPerSample()),
                    Long.toString(format.getFrameCount()), Long.toString(file.getFirstFrame()),
                    Long.toString(file.getFrameCount()), file.getPath().toAbsolutePath().toString()));
        }
        Files.write(path, lines, StandardCharsets.UTF_8);
    }

    /**
     * @param path a .ravensignal file
     * @return the signal it describes
     * @throws IOException when it cannot be read or is no signal file
     */
    public static SignalSource load(Path path) throws IOException {
        List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        if (lines.isEmpty() || !lines.get(0).startsWith(PAD_GAPS)) {
            throw new IOException("Not a signal file: " + path);
        }
        SignalSource signal = new SignalSource(null, Boolean.parseBoolean(lines.get(0).substring(PAD_GAPS.length())));
        try {
            for (String line : lines.subList(1, lines.size())) {
                // The path is last so that a tab in it stays part of it.
                String[] f = line.split("\t", 8);
                RavenAudioFileFormat format = new RavenAudioFileFormat(Double.parseDouble(f[1]),
                        Integer.parseInt(f[2]), Integer.parseInt(f[3]), Long.parseLong(f[4]));
                signal.addSignalFile(new SignalFile(Path.of(f[7]), format, Instant.parse(f[0]), null,
                        Long.parseLong(f[5]), Long.parseLong(f[6])));
            }
        } catch (RuntimeException e) {
            throw new IOException("Not a signal file: " + path, e);
        }
        sLog.debug("Loaded {} files from {}", signal.files.size(), path);
        return signal;
    }

    /**
     * @param signal a signal
     * @return a signal of its files that exist
     */
    public static SignalSource getSignalSourceWithoutMissingFiles(SignalSource signal) {
        SignalSource result = new SignalSource(null, signal.padGaps);
        signal.files.stream().filter(f -> Files.exists(f.getPath())).forEach(result::addSignalFile);
        return result;
    }

    /**
     * The instants count from the signal's reference time in its samples, as the signal shows them,
     * so with pad gaps off they are not the recording times of the files after a gap.
     *
     * @param signal a signal
     * @param start  the first instant
     * @param end    the last instant
     * @return a signal of only the samples between the two instants, with its reference time at
     *         {@code start} (to the sample), or null when no part of a file lies between them
     */
    public static SignalSource getSubSignalOfTime(SignalSource signal, Instant start, Instant end) {
        long total = signal.getTotalSamples();
        long from = Math.max(0, Math.min(total, signal.toSample(start)));
        long to = Math.max(from, Math.min(total, signal.toSample(end)));
        SignalSource sub = new SignalSource(null, signal.padGaps);
        sub.referenceTime = signal.toTime(from);
        long[] offsets = signal.getOffsets();
        for (int i = 0; i < offsets.length; i++) {
            SignalFile file = signal.files.get(i);
            long partFrom = Math.max(from, offsets[i]);
            long partTo = Math.min(to, offsets[i] + file.getFrameCount());
            if (partFrom < partTo) {
                // Frame 0 takes the time of its place in this signal, so the part keeps that place
                // in the sub-signal even where an overlap or pad gaps off moved it.
                long firstFrame = file.getFirstFrame() + partFrom - offsets[i];
                sub.addSignalFile(file.part(signal.toTime(partFrom - firstFrame), firstFrame, partTo - partFrom));
            }
        }
        return sub.files.isEmpty() ? null : sub;
    }

    /**
     * @param signal        a signal
     * @param askForNewRoot given the missing root, answers the folder it moved to, or null
     * @return true when the files' root exists, at once or after re-pointing them
     */
    public static boolean validateRootPath(SignalSource signal, Function<Path, Path> askForNewRoot) {
        Path root = signal.getCommonRootPath();
        if (Files.isDirectory(root)) {
            return true;
        }
        Path newRoot = askForNewRoot.apply(root);
        if (newRoot == null) {
            return false;
        }
        sLog.info("Files of the signal moved from {} to {}", root, newRoot);
        signal.files.replaceAll(f -> f.withPath(newRoot.resolve(root.relativize(f.getPath().toAbsolutePath()))));
        return true;
    }

    /**
     * @param signal a signal
     * @return true when every file exists
     */
    public static boolean validateAllFilesExist(SignalSource signal) {
        return signal.files.stream().allMatch(f -> Files.exists(f.getPath()));
    }
}
