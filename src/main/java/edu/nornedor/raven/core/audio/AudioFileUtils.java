package edu.nornedor.raven.core.audio;

import edu.nornedor.raven.core.exception.FileIoException;
import edu.nornedor.raven.core.exception.FileNotFoundException;
import edu.nornedor.raven.core.exception.UnsupportedAudioFileTypeException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds sound files and reads their formats.
 */
public final class AudioFileUtils {

    private static final Logger sLog = LoggerFactory.getLogger(AudioFileUtils.class);

    private static final Set<String> EXTENSIONS = Set.of("wav", "aif", "aiff", "flac", "mp3");

    private AudioFileUtils() {
    }

    /**
     * @param path a sound file, or a folder searched with its subfolders
     * @return the sound files, by extension
     */
    public static List<Path> getAllAudioFiles(Path path) {
        // Walking a file yields just that file.
        try (Stream<Path> files = Files.walk(path)) {
            return files.filter(f -> Files.isRegularFile(f) && EXTENSIONS.contains(extension(f)))
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @param folder    the folder, without its subfolders
     * @param extension the extension of the files, such as ".wav"
     * @return the files with that extension
     */
    public static List<Path> getListFile(Path folder, String extension) {
        String wanted = extension.toLowerCase(Locale.ROOT);
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(f -> Files.isRegularFile(f) && ("." + extension(f)).equals(wanted))
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String extension(Path file) {
        String name = file.getFileName().toString();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * @param file a sound file
     * @return its format
     * @throws FileNotFoundException             when the file is missing
     * @throws FileIoException                   when it cannot be read
     * @throws UnsupportedAudioFileTypeException when it is no sound file that can be read
     */
    public static RavenAudioFileFormat getFileFormat(File file)
            throws FileNotFoundException, FileIoException, UnsupportedAudioFileTypeException {
        if (!file.exists()) {
            throw new FileNotFoundException("No such file: " + file);
        }
        try {
            AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(file);
            AudioFormat format = fileFormat.getFormat();
            long frames = fileFormat.getFrameLength();
            // MP3 reports its length in MPEG frames (its frame rate is not the sample rate) or not
            // at all; only decoding tells the samples.
            boolean framesAreSamples = format.getFrameRate() == AudioSystem.NOT_SPECIFIED
                    || format.getFrameRate() == format.getSampleRate();
            try (AudioInputStream in = AudioSystem.getAudioInputStream(file); AudioInputStream pcm = toPcm(in)) {
                if (frames < 0 || !framesAreSamples) {
                    frames = countFrames(pcm);
                }
                return new RavenAudioFileFormat(format.getSampleRate(), format.getChannels(),
                        pcm.getFormat().getSampleSizeInBits(), frames);
            }
        } catch (UnsupportedAudioFileException | IllegalArgumentException e) {
            throw new UnsupportedAudioFileTypeException("Not a sound file that can be read: " + file, e);
        } catch (IOException e) {
            throw new FileIoException("Cannot read " + file, e);
        }
    }

    private static long countFrames(AudioInputStream pcm) throws IOException {
        byte[] buffer = new byte[65536];
        long bytes = 0;
        for (int r; (r = pcm.read(buffer)) > 0; ) {
            bytes += r;
        }
        sLog.debug("Counted {} bytes by decoding", bytes);
        return bytes / pcm.getFormat().getFrameSize();
    }

    /**
     * @param in a sound stream of any encoding that a provider decodes
     * @return the stream as signed integer samples, as many bits as it has (16 when it does not
     *         say)
     * @throws IllegalArgumentException when no provider decodes it
     */
    static AudioInputStream toPcm(AudioInputStream in) {
        AudioFormat format = in.getFormat();
        if (format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
            return in;
        }
        int bits = format.getSampleSizeInBits() > 0 ? format.getSampleSizeInBits() : 16;
        AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), bits,
                format.getChannels(), format.getChannels() * (bits / 8), format.getSampleRate(), false);
        return AudioSystem.getAudioInputStream(target, in);
    }
}
