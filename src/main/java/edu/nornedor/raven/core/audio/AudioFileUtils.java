package edu.nornedor.raven.core.audio;

import edu.nornedor.raven.core.exception.FileIoException;
import edu.nornedor.raven.core.exception.FileNotFoundException;
import edu.nornedor.raven.core.exception.UnsupportedAudioFileTypeException;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

/**
 * Finds sound files and reads their formats.
 */
public final class AudioFileUtils {

    private AudioFileUtils() {
    }

    /**
     * @param path a sound file, or a folder searched with its subfolders
     * @return the sound files, by extension
     */
    public static List<Path> getAllAudioFiles(Path path) {
        throw new UnsupportedOperationException("[signal]");
    }

    /**
     * @param folder    the folder, without its subfolders
     * @param extension the extension of the files, such as ".wav"
     * @return the files with that extension
     */
    public static List<Path> getListFile(Path folder, String extension) {
        throw new UnsupportedOperationException("[signal]");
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
        throw new UnsupportedOperationException("[signal]");
    }
}
