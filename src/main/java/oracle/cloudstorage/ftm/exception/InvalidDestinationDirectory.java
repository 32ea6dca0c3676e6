package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidDestinationDirectory} class can be thrown when the
 * specified destination directory is invalid, for example when it is null, is
 * not writable or cannot be created.
 */
public class InvalidDestinationDirectory extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * One message covers null, unwritable and uncreatable directories, so the text alone cannot
     * tell them apart.
     */
    public InvalidDestinationDirectory() {
        super("Invalid destination directory. The specified input is null or does not"
                + " have permissions to write or cannot create directory.");
    }

    /**
     * Same text, with the underlying failure kept as the cause.
     */
    public InvalidDestinationDirectory(Throwable cause) {
        super("Invalid destination directory. The specified input is null or does not"
                + " have permissions to write or cannot create directory.", cause);
    }

}
