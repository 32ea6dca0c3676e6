package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidContainerName} can be thrown if container name is invalid.
 */
public class InvalidContainerName extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed message; the rejected name is not included or stored.
     */
    public InvalidContainerName() {
        super("Invalid Container Name.");
    }

}
