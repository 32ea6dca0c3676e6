package oracle.cloudstorage.ftm.exception;

/**
 * The {@code ObjectNotEncrypted} can be thrown if client-side decryption is
 * attempted on an object which was not encrypted using client-side encryption
 * during upload.
 */

public class ObjectNotEncrypted extends ClientException {
    private static final long serialVersionUID = 1L;

    public ObjectNotEncrypted() {
        super("Object not encrypted using client-side encryption.");
    }

    /**
     * Replaces the default text entirely; no mention of client-side encryption is added.
     */
    public ObjectNotEncrypted(String message) {
        super(message);
    }

}
