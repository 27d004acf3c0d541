package edu.nornedor.raven.core.exception;

/**
 * Thrown when a file that a signal names is not on disk.
 */
public class FileNotFoundException extends Exception {

    /**
     * @param message what went wrong
     */
    public FileNotFoundException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the underlying error
     */
    public FileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
