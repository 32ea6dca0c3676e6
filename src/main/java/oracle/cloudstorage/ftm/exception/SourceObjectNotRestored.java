package oracle.cloudstorage.ftm.exception;

/**
 * The {@code SourceObjectNotRestored} class is thrown when an Archived object
 * is not restored. Only a restored Archived object can be copied from the cloud
 * storage container.
 */
public class SourceObjectNotRestored extends ClientException {
    private static final long serialVersionUID = 1L;
    private final String objectName;

    /**
     * Counterpart of ObjectNotRestored for copies; the name refers to the source object.
     */
    public SourceObjectNotRestored(String objectName) {
        super("Object " + objectName + " is not in a restored state. Cannot copy the object.");
        this.objectName = objectName;
    }

    public String getObjectName() {
        return objectName;
    }
}
