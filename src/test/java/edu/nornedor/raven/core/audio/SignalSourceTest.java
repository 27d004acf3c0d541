/*
 * Tests how SignalSourceBuilder and SignalSource join a folder's WAV files into one signal, and
 * how they read, save, load, repoint and trim that signal and cut it by time. Before each test
 * three ramp files are written, so every value read back shows its file and its index. The signal
 * helper builds them as the LTSA window does, through FxThread.run, and then sets pad gaps.
 * readAll reads channel 1 through a SignalReader and checks that it filled the whole extent.
 */
package edu.nornedor.raven.core.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.exception.FileNotFoundException;
import edu.nornedor.raven.core.exception.UnsupportedAudioFileTypeException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.IntBinaryOperator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Three files at 1000 Hz of 2500 samples: z at 0 s, a at 3 s (after a 0.5 s gap) and m at 5 s
 * (overlapping a by 0.5 s). Listed by name they come a, m, z. Sample i of a file is
 * {@code base + i}, so every value tells where it came from.
 */
class SignalSourceTest {

    private static final Instant T0 = Instant.parse("2024-01-01T00:00:00Z");
    private static final int Z = 10000;
    private static final int A = 20000;
    private static final int M = 30000;

    @TempDir
    Path tmp;
    /**
     * Set again for each test under tmp, which leaves tmp free for files outside the folder.
     */
    Path dir;

    @BeforeEach
    void writeFiles() throws IOException {
        dir = Files.createDirectories(tmp.resolve("data"));
        // The names carry starts of 0 s, 3 s and 5 s, which set the signal's time order.
        ToneFiles.write(dir.resolve("z_20240101_000000.wav"), 1000, 1, 2500, ramp(Z));
        ToneFiles.write(dir.resolve("a_20240101_000003.wav"), 1000, 1, 2500, ramp(A));
        ToneFiles.write(dir.resolve("m_20240101_000005.wav"), 1000, 1, 2500, ramp(M));
    }

    /** Samples {@code base + i}, negated in the second channel. */
    static IntBinaryOperator ramp(int base) {
        // Channels are numbered from 0 here, while readers take them from 1.
        return (i, channel) -> channel == 0 ? base + i : -(base + i);
    }

    /** The folder's signal as New LTSA builds it, then given the pad-gaps choice of its dialog. */
    SignalSource signal(boolean padGaps) throws Exception {
        SignalSource signal = FxThread.run(SignalSourceBuilder.taskForPath(dir, null, false));
        signal.setPadGaps(padGaps);
        return signal;
    }

    static float value(int v) {
        // Signed 16-bit samples come back divided by 32768, so value(Z) is the float a reader
        // gives for Z.
        return v / 32768f;
    }

    /** Reads the whole signal in odd-sized blocks, as callers of long signals do. */
    static float[] readAll(SignalSource signal) throws IOException {
        float[][] data = new float[1][(int) signal.getExtentComposite().getSpan()];
        int done = 0;
        try (SignalReader reader = signal.getReader()) {
            // readData takes up to 777 frames of the listed channels into data from offset done,
            // and returns the count read. 777 does not divide 2500, so blocks cross file
            // boundaries.
            for (int n; (n = reader.readData(777, new int[] {1}, data, done)) > 0; ) {
                done += n;
            }
        }
        // A full count shows that no sample was lost or read twice across blocks.
        assertEquals(data[0].length, done);
        return data[0];
    }

    static List<String> names(SignalSource signal) {
        return signal.getFileList().stream().map(f -> f.getPath().getFileName().toString().substring(0, 1))
                .collect(Collectors.toList());
    }

    @Test
    void buildsASignalInTimeOrderWithAndWithoutPadGaps() throws Exception {
        SignalSource padded = signal(true);
        // Time order gives z, a, m, though by name the files come a, m, z.
        assertEquals(List.of("z", "a", "m"), names(padded));
        assertEquals(T0, padded.getReferenceTime());
        // The gap counts, the overlap does not.
        assertEquals(8000, padded.getExtentComposite().getSpan());
        assertEquals(Duration.ofSeconds(8), padded.getDurationComposite());
        float[] s = readAll(padded);
        assertEquals(value(Z + 2499), s[2499]);
        // The gap from 2500 to 2999 reads as zeros.
        assertEquals(0f, s[2500]);
        assertEquals(0f, s[2999]);
        assertEquals(value(A), s[3000]);
        assertEquals(value(A + 2499), s[5499]);
        // m begins right after a's last sample, not at its own 5 s.
        assertEquals(value(M), s[5500]);

        SignalSource joined = signal(false);
        // Without pad gaps the three files simply join: 3 × 2500 = 7500.
        assertEquals(7500, joined.getExtentComposite().getSpan());
        s = readAll(joined);
        assertEquals(value(Z + 2499), s[2499]);
        assertEquals(value(A), s[2500]);
        assertEquals(value(M + 2499), s[7499]);
    }

    @Test
    void readsTheChannelsAskedForWhereAsked() throws Exception {
        Path file = ToneFiles.write(tmp.resolve("stereo.wav"), 1000, 2, 10, ramp(100));
        SignalSource signal = FxThread.run(SignalSourceBuilder.taskForList(List.of(file), null, false));
        float[][] dest = new float[2][12];
        try (SignalReader reader = signal.getReader()) {
            // Twenty frames are asked for but ten exist. Channel 2 goes to dest[0] and channel 1
            // to dest[1], from index 2, so dest[0][2] is -100 and dest[1][11] is 100 + 9.
            assertEquals(10, reader.readData(20, new int[] {2, 1}, dest, 2));
        }
        assertEquals(value(-100), dest[0][2]);
        assertEquals(value(109), dest[1][11]);
    }

    @Test
    void refusesAFileOfAnotherSampleRate() throws Exception {
        // 2000 Hz against the folder's 1000 Hz.
        Path other = ToneFiles.write(tmp.resolve("x_20240101_000010.wav"), 2000, 1, 10, ramp(0));
        // Built as New LTSA by date builds the picked days' files: the task fails, and what
        // CalendarDialog shows is the cause of its exception.
        List<Path> files = List.of(dir.resolve("z_20240101_000000.wav"), other);
        Exception e = assertThrows(ExecutionException.class,
                () -> FxThread.run(SignalSourceBuilder.taskForList(files, null, false)));
        // task.get wraps the failure in an ExecutionException, whose cause wraps the format
        // exception.
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
        assertInstanceOf(UnsupportedAudioFileTypeException.class, e.getCause().getCause());
    }

    @Test
    void anUnreadableFileFailsTheBuildAndEndsItsProgressThread() throws Exception {
        // Listed first, so the files after it in its share of the parallel pass are never begun.
        Files.writeString(dir.resolve("0_20240101_000000.wav"), "not sound");
        // Thirty small files leave the parallel pass plenty to skip once the first file fails.
        for (int i = 10; i < 40; i++) {
            ToneFiles.write(dir.resolve("b_20240101_0000" + i + ".wav"), 1000, 1, 10, ramp(0));
        }
        assertThrows(ExecutionException.class, () -> signal(true));
        // Polls for up to 5 s, 50 × 100 ms, so a slow thread can end before the check.
        for (int i = 0; i < 50 && builderThreadRuns(); i++) {
            Thread.sleep(100);
        }
        assertFalse(builderThreadRuns());
    }

    private static boolean builderThreadRuns() {
        // A thread counts if any frame of its stack belongs to SignalSourceBuilder or a class
        // whose name begins with it, such as its nested and lambda classes.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(SignalSourceBuilder.class.getName()));
    }

    @Test
    void findsSoundFilesByExtensionAndRefusesOthers() throws IOException {
        Files.writeString(dir.resolve("notes.txt"), "not sound");
        Path sub = Files.createDirectories(dir.resolve("sub"));
        ToneFiles.write(sub.resolve("b_20240101_000009.WAV"), 1000, 1, 10, ramp(0));
        // Four: the three ramp files plus the upper-case .WAV in the subfolder; notes.txt is left
        // out.
        assertEquals(4, AudioFileUtils.getAllAudioFiles(dir).size());
        assertThrows(UnsupportedAudioFileTypeException.class,
                () -> AudioFileUtils.getFileFormat(dir.resolve("notes.txt").toFile()));
        // This is the program's own FileNotFoundException, not the one in java.io.
        assertThrows(FileNotFoundException.class, () -> AudioFileUtils.getFileFormat(dir.resolve("no.wav").toFile()));
    }

    @Test
    void loadGivesTheSavedSignal() throws Exception {
        SignalSource signal = signal(true);
        Path saved = tmp.resolve("s.ravensignal");
        signal.save(saved);
        SignalSource loaded = SignalSource.load(saved);
        assertTrue(loaded.isPadGaps());
        assertEquals(signal.getFileList().toString(), loaded.getFileList().toString());
        assertEquals(signal.getExtentComposite().getSpan(), loaded.getExtentComposite().getSpan());
        assertEquals(signal.getSignalFormat().getFrameCount(), loaded.getSignalFormat().getFrameCount());
        // Index 5500 is m's first sample only in the padded layout, so the loaded signal must keep
        // its padding.
        assertEquals(readAll(signal)[5500], readAll(loaded)[5500]);
    }

    @Test
    void validateRootPathRepointsMovedFilesAndRefusesNoAnswer() throws Exception {
        SignalSource signal = signal(true);
        // While the root exists, the callback must not be called.
        assertTrue(SignalSource.validateRootPath(signal, old -> {
            throw new AssertionError("asked though the root exists");
        }));
        Path moved = Files.move(dir, tmp.resolve("moved"));
        // A callback that gives null leaves the signal unrepointed and fails validation.
        assertFalse(SignalSource.validateRootPath(signal, old -> null));
        assertTrue(SignalSource.validateRootPath(signal, old -> {
            assertEquals(dir, old);
            return moved;
        }));
        assertEquals(moved, signal.getCommonRootPath());
        assertTrue(SignalSource.validateAllFilesExist(signal));
        // Index 3000, a's first padded sample, is now read from the moved folder.
        assertEquals(value(A), readAll(signal)[3000]);
    }

    @Test
    void aSignalWithoutTheMissingFilesKeepsTheOthers() throws Exception {
        SignalSource signal = signal(false);
        assertTrue(SignalSource.validateAllFilesExist(signal));
        Files.delete(dir.resolve("a_20240101_000003.wav"));
        assertFalse(SignalSource.validateAllFilesExist(signal));
        SignalSource kept = SignalSource.getSignalSourceWithoutMissingFiles(signal);
        assertEquals(List.of("z", "m"), names(kept));
        assertFalse(kept.isPadGaps());
        // z and m joined without a gap: 2 × 2500 = 5000.
        assertEquals(5000, kept.getExtentComposite().getSpan());
    }

    @Test
    void aSubSignalHoldsOnlyTheSamplesBetweenTheInstants() throws Exception {
        SignalSource signal = signal(true);
        // From 2 s to 3.5 s is 1500 samples: z's last 500 (2000 to 2499), 500 of gap, then a's
        // first 500.
        SignalSource sub = SignalSource.getSubSignalOfTime(signal, T0.plusSeconds(2), T0.plusMillis(3500));
        assertEquals(T0.plusSeconds(2), sub.getReferenceTime());
        assertEquals(1500, sub.getExtentComposite().getSpan());
        float[] s = readAll(sub);
        assertEquals(value(Z + 2000), s[0]);
        assertEquals(0f, s[999]);
        assertEquals(value(A + 499), s[1499]);

        // Starting in the gap, the sub-signal starts with its silence.
        sub = SignalSource.getSubSignalOfTime(signal, T0.plusMillis(2700), T0.plusMillis(3100));
        assertEquals(T0.plusMillis(2700), sub.getReferenceTime());
        s = readAll(sub);
        // From 2.7 s, 300 zeros of gap come before a's samples 0 to 99, so index 399 is a + 99.
        assertEquals(0f, s[0]);
        assertEquals(value(A + 99), s[399]);

        // Without pad gaps the instants count along the files as joined, past the overlap too.
        signal = signal(false);
        sub = SignalSource.getSubSignalOfTime(signal, T0.plusMillis(4900), T0.plusMillis(5100));
        s = readAll(sub);
        // Joined, a fills 2500 to 4999 and m 5000 to 7499, so 4.9 s is a's sample 2400 and 5.1 s
        // ends at m's sample 99, though m's own start is 5 s.
        assertEquals(value(A + 2400), s[0]);
        assertEquals(value(M + 99), s[199]);

        // A range that holds no part of a file, such as a click without a drag, gives none.
        assertNull(SignalSource.getSubSignalOfTime(signal, T0.plusSeconds(1), T0.plusSeconds(1)));
    }
}
