package edu.nornedor.raven.core.exception;

/**
 * Thrown when a sound file is not in a format that can be read, or does not match the other files of a signal.
 */
public class UnsupportedAudioFileTypeException extends Exception {

    /**
     * @param message what went wrong
     */
    public UnsupportedAudioFileTypeException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the underlying error
     */
    public UnsupportedAudioFileTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
