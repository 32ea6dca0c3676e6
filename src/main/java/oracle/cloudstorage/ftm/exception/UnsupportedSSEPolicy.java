package oracle.cloudstorage.ftm.exception;

/**
 * The {@code UnsupportedSSEPolicy} class is thrown when the server-side encryption policy of an object's
 * container is not supported. Failed to create the segment's container.
 */
public class UnsupportedSSEPolicy extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed message that ties the policy to the failed segment-container creation; neither
     * container is named.
     */
    public UnsupportedSSEPolicy() {
        super("Server-side encryption (SSE) policy of an object's container is "
                + "not supported. Failed to create the segment's container.");
    }

}
