package oracle.cloudstorage.ftm.exception;

/**
 * The {@code ClientException} class is the base of all exceptions thrown by the file transfer
 * manager. It is unchecked. It is thrown directly for client-side failures, such as invalid
 * input or local I/O errors, and its subclasses name specific failures.
 */
public class ClientException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ClientException() {
        super();
    }

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns a one-line description for log messages: the message, plus the cause when there is
     * one and the message does not already repeat it.
     */
    public String toStringForLogging() {
        Throwable cause = getCause();
        if (cause == null || cause.toString().equals(getMessage())) {
            return "message: " + getMessage();
        }
        return "message: " + getMessage() + ", cause: " + cause;
    }
}
