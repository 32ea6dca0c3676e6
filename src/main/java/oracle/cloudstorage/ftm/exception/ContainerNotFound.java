package oracle.cloudstorage.ftm.exception;

/**
 * The {@code ContainerNotFound} class is thrown when the specified container is
 * not found.
 * 
 */
public class ContainerNotFound extends ClientException {
    private static final long serialVersionUID = 1L;

    public ContainerNotFound() {
        super("Container not found.");
    }

    /**
     * A null name is concatenated into the message as the text "null".
     */
    public ContainerNotFound(String container) {
        super("Container " + container + " not found.");
    }
}
