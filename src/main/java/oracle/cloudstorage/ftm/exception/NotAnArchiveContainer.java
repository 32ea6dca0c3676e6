package oracle.cloudstorage.ftm.exception;

/**
 * The {@code NotAnArchiveContainer} class is thrown when the container exists
 * but its storage class is not Archive.
 */
public class NotAnArchiveContainer extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Carries neither the container name nor its actual storage class.
     */
    public NotAnArchiveContainer() {
        super("Container storage class is not Archive.");
    }

}
