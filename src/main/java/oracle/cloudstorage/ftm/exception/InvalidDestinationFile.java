package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidDestinationFile} can be thrown when the specified
 * destination file is invalid. The file may not have write permissions.
 */
public class InvalidDestinationFile extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed message; neither the path nor the reason is recorded.
     */
    public InvalidDestinationFile() {
        super("Invalid destination file specified.");
    }

}
