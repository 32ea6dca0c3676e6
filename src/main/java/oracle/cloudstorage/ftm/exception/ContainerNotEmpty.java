package oracle.cloudstorage.ftm.exception;

/**
 * The {@code ContainerNotEmpty} class is thrown when the non-empty container is
 * deleted without {@code force} option.
 */
public class ContainerNotEmpty extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed message; the container name is not included or stored.
     */
    public ContainerNotEmpty() {
        super("Container is not empty.");
    }

}
