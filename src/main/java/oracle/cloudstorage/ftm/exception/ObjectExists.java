package oracle.cloudstorage.ftm.exception;

/**
 * The {@code ObjectExists} class is thrown when the object already exists in
 * the container on upload operation.
 */
public class ObjectExists extends ClientException {
    private static final long serialVersionUID = 1L;
    private final String objectName;
    private final String container;

    /**
     * Argument order is object name, then container. Both are Strings, so a swap still compiles
     * and garbles the message.
     */
    public ObjectExists(String objectName, String container) {
        super("Object " + objectName + " already exists in the container " + container);
        this.objectName = objectName;
        this.container = container;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getContainer() {
        return container;
    }
}
