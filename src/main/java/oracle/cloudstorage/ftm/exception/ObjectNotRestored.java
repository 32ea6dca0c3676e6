package oracle.cloudstorage.ftm.exception;

/**
 * The {@code ObjectNotRestored} class is thrown when an Archived object is not
 * restored. Only a restored Archived object can be downloaded from the cloud
 * storage container.
 */
public class ObjectNotRestored extends ClientException {
    private static final long serialVersionUID = 1L;
    private final String objectName;

    /**
     * Counterpart of SourceObjectNotRestored with the message worded for downloads; the name is
     * kept for callers.
     */
    public ObjectNotRestored(String objectName) {
        super("Object " + objectName + " is not in a restored state. Cannot download the object.");
        this.objectName = objectName;
    }

    public String getObjectName() {
        return objectName;
    }
}
