package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidEncryptionKeyException} can be thrown if an encryption key
 * is invalid or missing.
 */

public class InvalidEncryptionKeyException extends ClientException {

    private static final long serialVersionUID = 1L;

    public InvalidEncryptionKeyException() {
        super("Invalid or missing encryption key.");
    }

    /**
     * Replaces the default text entirely, so it can say whether the key was missing or malformed.
     */
    public InvalidEncryptionKeyException(String message) {
        super(message);
    }

}
