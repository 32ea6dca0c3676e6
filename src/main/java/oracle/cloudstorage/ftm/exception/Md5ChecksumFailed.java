package oracle.cloudstorage.ftm.exception;

/**
 * The {@code Md5ChecksumFailed} class is thrown when the MD5 checksum (ETag) reported by the
 * server does not match the one computed locally for the data transferred.
 */
public class Md5ChecksumFailed extends ClientException {
    private static final long serialVersionUID = 1L;
    private final String container;
    private final String objectName;

    /**
     * Argument order is container, then object name, the reverse of {@link ObjectExists}.
     */
    public Md5ChecksumFailed(String container, String objectName) {
        super("MD5 checksum mismatch for object " + objectName + " in the container " + container);
        this.container = container;
        this.objectName = objectName;
    }

    public String getContainer() {
        return container;
    }

    public String getObjectName() {
        return objectName;
    }
}
