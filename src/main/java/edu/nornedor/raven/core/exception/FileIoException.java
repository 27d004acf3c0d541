package edu.nornedor.raven.core.exception;

/**
 * Thrown when a file exists but cannot be read or written.
 */
public class FileIoException extends Exception {

    /**
     * @param message what went wrong
     */
    public FileIoException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the underlying error
     */
    public FileIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
