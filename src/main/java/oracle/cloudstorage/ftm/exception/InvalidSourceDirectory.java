package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidSourceDirectory} class can be thrown when the specified
 * source directory is invalid.
 */
public class InvalidSourceDirectory extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * One message covers null, non-directory and unreadable input.
     */
    public InvalidSourceDirectory() {
        super("Invalid source directory. The specified source directory is null or not a"
                + " directory or does not have read permissions.");
    }

    /**
     * Same text, with the underlying failure kept as the cause.
     */
    public InvalidSourceDirectory(Throwable cause) {
        super("Invalid source directory. The specified source directory is null or not a"
                + " directory or does not have read permissions.", cause);
    }
}
