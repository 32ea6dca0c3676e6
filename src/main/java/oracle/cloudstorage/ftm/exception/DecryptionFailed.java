package oracle.cloudstorage.ftm.exception;

/**
 * The {@code DecryptionFailed} can be thrown while decrypting the object.
 */
public class DecryptionFailed extends ClientException {
    private static final long serialVersionUID = 1L;

    public DecryptionFailed() {
        super("Decryption failed.");
    }

    /**
     * Replaces the default text entirely; no prefix is added.
     */
    public DecryptionFailed(String message) {
        super(message);
    }

}
