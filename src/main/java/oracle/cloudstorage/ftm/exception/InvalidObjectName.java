package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidObjectName} class can be thrown if object name is invalid.
 */
public class InvalidObjectName extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed message; the rejected object name is not included or stored.
     */
    public InvalidObjectName() {
        super("Invalid object name.");
    }

}
