package oracle.cloudstorage.ftm.exception;

/**
 * This exception is thrown if the Archive file does not have a valid archive
 * format.
 */
public class InvalidArchiveFileFormat extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed message; neither the file nor the failed check is recorded.
     */
    public InvalidArchiveFileFormat() {
        super("Archive file format is invalid.");
    }

}
