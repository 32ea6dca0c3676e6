package oracle.cloudstorage.ftm.exception;

/**
 * The {@code FileSizeTooBig} class can be thrown when a file to upload exceeds
 * the allowed maximum size.
 *
 * @see oracle.cloudstorage.ftm.UploadConfig#getSegmentSize()
 */
public class FileSizeTooBig extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Carries no sizes; the allowed maximum depends on the configured segment size.
     */
    public FileSizeTooBig() {
        super("File size too big.");
    }

}
