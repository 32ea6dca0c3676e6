package oracle.cloudstorage.ftm.exception;

/**
 * This exception is thrown when extracting an Archive file fails after it was
 * uploaded.
 */
public class FailedToExtractArchiveFile extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Per the message, the upload itself succeeded; only the extraction step failed.
     */
    public FailedToExtractArchiveFile() {
        super("Failed to  extract an archive file after it was uploaded successfully.");
    }

}
