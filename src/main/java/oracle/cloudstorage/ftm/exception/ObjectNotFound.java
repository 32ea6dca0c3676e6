package oracle.cloudstorage.ftm.exception;

/**
 * The {@code ObjectNotFound} class is thrown when the object is not found.
 */
public class ObjectNotFound extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed message; neither the object name nor the container is stored.
     */
    public ObjectNotFound() {
        super("Object not found.");
    }

}
