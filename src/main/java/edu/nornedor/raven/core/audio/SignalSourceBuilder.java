package edu.nornedor.raven.core.audio;

import edu.nornedor.raven.core.exception.FileIoException;
import edu.nornedor.raven.core.exception.FileNotFoundException;
import edu.nornedor.raven.core.exception.UnsupportedAudioFileTypeException;
import edu.nornedor.raven.core.utils.ParseUtils;

import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The signal source builder builds a signal source either by scanning a directory for
 * audio files or using a list of files
 */
public class SignalSourceBuilder {

    private static final Logger sLog = LoggerFactory.getLogger(SignalSourceBuilder.class);

    /**
     * Builder of Signal Source from a directory
     *
     * @param path              path to retrieve audio files from
     * @param audioFileExt      extension of audio files(example: .wav) to filter file
     * @param zeroCrossPeriod   the time period to check for change of magnitude sign
     * @param padGaps           whether gaps between files are padded
     * @return a new signalsource contains all the audio files  with the given path and format.
     */
    public static SignalSource ofPath(final Path path, String audioFileExt, final Duration zeroCrossPeriod, boolean padGaps) {
        List<Path> audioFiles = AudioFileUtils.getListFile(path, audioFileExt);

        SignalSource ss = new SignalSource(null, padGaps);
        // Each worker only loads the format. Any file that fails aborts the whole build before a
        // SignalFile is added: a worker's RuntimeException surfaces from forEach in the calling
        // thread.
        audioFiles.parallelStream().forEach(audioFile -> {
            // Load the file formats of these files in parallel.
            try {
                AudioFileUtils.getFileFormat(audioFile.toFile());

            } catch (FileNotFoundException | FileIoException | UnsupportedAudioFileTypeException e) {
                throw new RuntimeException(e);
            }
        });
        // Files are added in the order the listing returned them, not the order in which the
        // parallel pass finished.
        for (Path audioFile : audioFiles) {
            // Load the metadata for these files into SignalFile objects.
            RavenAudioFileFormat fileFormat;
            try {
                fileFormat = AudioFileUtils.getFileFormat(audioFile.toFile());

            } catch (FileNotFoundException | FileIoException | UnsupportedAudioFileTypeException e) {
                throw new RuntimeException(e);
            }
            Instant timeStamp = ParseUtils.getInstantFromFilename(audioFile);
            SignalFile sf = new SignalFile(audioFile, fileFormat, timeStamp, zeroCrossPeriod);
            ss.addSignalFile(sf);
        }
        return ss;
    }

    /**
     * Builder of Signal Source from a directory
     *
     * @param sourcePath     path to retrieve a list of audio files, can be a file or a directory
     * @param zeroCrossPeriod   the time period to check for change of magnitude sign
     * @return a new signalsource contains all the audio files  with the given path and format.
     */
    public static Task<SignalSource> taskForPath(final Path sourcePath, final Duration zeroCrossPeriod, boolean padGaps){
        // Shared by the progress thread and the parallel workers, hence atomic.
        AtomicInteger count = new AtomicInteger(0);
        // Copy of the task's cancel state, refreshed by the progress thread about every 100 ms.
        // Workers read only this copy, so a cancel can take that long to stop new loads.
        AtomicBoolean isCancelled = new AtomicBoolean(false);

        return new Task<SignalSource>(){
            @Override
            protected SignalSource call() {
                sLog.debug("Started build task for path " + sourcePath.toString());
                List<Path> audioFiles = AudioFileUtils.getAllAudioFiles(sourcePath);

                // Task allows updateProgress and updateMessage from any thread, so this poller
                // reports progress while the workers run. With no files it exits at once, and it
                // ends when the task does, also when a file fails.
                Thread updateThread = new Thread(() -> {
                    sLog.debug("Started progress update task for " + sourcePath.toString());

                    while(count.get() < audioFiles.size() && !isCancelled.get() && !isDone()) {
                        updateProgress(count.get(), audioFiles.size());
                        updateMessage(count.get() + " / " + audioFiles.size() + " files");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {}

                        isCancelled.set(isCancelled());
                    }
                });
                updateThread.start();

                SignalSource ss = new SignalSource(null, padGaps);

                audioFiles.parallelStream().forEach(audioFile -> {
                    // Load the file formats of these files in parallel.
                    if(!isCancelled.get()) {

                        try {
                            sLog.debug("Loading file format for {}", audioFile.toString());

                            // Incremented before the load, so the count tracks files started, not
                            // files finished.
                            count.incrementAndGet();
                            AudioFileUtils.getFileFormat(audioFile.toFile());

                        } catch (FileNotFoundException | FileIoException | UnsupportedAudioFileTypeException e) {
                            sLog.debug("Exception: " + e.getMessage());
                            // Thrown out of call(), this moves the task to FAILED with the wrapped
                            // exception.
                            throw new RuntimeException(e);
                        }
                    }
                });

                // With no files this loop never runs, so the division by the list size is never
                // reached.
                int i = 0;
                for (Path audioFile : audioFiles) {
                    if (isCancelled()) {
                        return null;
                    }
                    // The cast makes the division floating point. The message uses i before the
                    // increment and the progress uses it after: with 4 files the third pass shows
                    // "50.0 %" while progress is 3 of 4.
                    updateMessage(String.format("Building signal  %2.1f %%", (float) i++/(audioFiles.size()) *100));
                    updateProgress(i, audioFiles.size());

                    // Load the metadata for these files into SignalFile objects.
                    RavenAudioFileFormat fileFormat;
                    try {
                        fileFormat = AudioFileUtils.getFileFormat(audioFile.toFile());

                    } catch (FileNotFoundException | FileIoException | UnsupportedAudioFileTypeException e) {
                        throw new RuntimeException(e);
                    }
                    Instant timeStamp = ParseUtils.getInstantFromFilename(audioFile);
                    SignalFile sf = new SignalFile(audioFile, fileFormat, timeStamp, zeroCrossPeriod);
                    ss.addSignalFile(sf);
                    sLog.debug("Added signal file" + sf.toString());
                }

                sLog.debug("Completed task for path " + sourcePath.toString());
                return ss;
            }
        };
    }
    /**
     * Builder of Signal Source from a list of files
     * @param zeroCrossPeriod   the time period to check for change of magnitude sign
     * @return a new signalsource contains all the audio files  with the given path and format.
     */
    public static Task<SignalSource> taskForList(final List<Path> audioFiles, final Duration zeroCrossPeriod, boolean padGaps){
        AtomicInteger count = new AtomicInteger(0);

        return new Task<SignalSource>(){
            @Override
            protected SignalSource call() {

                Thread updateThread = new Thread(() -> {
                    // Here both the poller and the workers call isCancelled() directly, so no
                    // mirrored flag is kept. The poller ends when the task does.
                    while(count.get() < audioFiles.size() && !isCancelled() && !isDone()) {
                        updateProgress(count.get(), audioFiles.size());
                        updateMessage(count.get() + " / " + audioFiles.size() + " files");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {}
                    }
                });
                updateThread.start();

                SignalSource ss = new SignalSource(null, padGaps);

                audioFiles.parallelStream().forEach(audioFile -> {
                    // Load the file formats of these files in parallel.
                    if(!isCancelled()) {
                        try {
                            count.incrementAndGet();
                            AudioFileUtils.getFileFormat(audioFile.toFile());

                        } catch (FileNotFoundException | FileIoException | UnsupportedAudioFileTypeException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                int i = 0;
                for (Path audioFile : audioFiles) {
                    if (isCancelled()) {
                        return null;
                    }
                    // Same numbers as in taskForPath: with 4 files the first pass shows "0.0 %"
                    // and progress 1 of 4.
                    updateMessage(String.format("Building signal  %2.1f %%", (float) i++/(audioFiles.size()) *100));

                    updateProgress(i, audioFiles.size());

                    RavenAudioFileFormat fileFormat;
                    try {
                        fileFormat = AudioFileUtils.getFileFormat(audioFile.toFile());

                    } catch (FileNotFoundException | FileIoException | UnsupportedAudioFileTypeException e) {
                        throw new RuntimeException(e);
                    }
                    Instant timeStamp = ParseUtils.getInstantFromFilename(audioFile);
                    SignalFile sf = new SignalFile(audioFile, fileFormat, timeStamp, zeroCrossPeriod);
                    ss.addSignalFile(sf);
                }
                return ss;
            }
        };
    }
}
