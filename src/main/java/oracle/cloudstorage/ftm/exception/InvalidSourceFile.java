package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidSourceFile} can be thrown if source file is invalid. This
 * class can be thrown if source file is null, or does not exist, or does not
 * have read permissions.
 */
public class InvalidSourceFile extends ClientException {
    private static final long serialVersionUID = 1L;

    public InvalidSourceFile(String msg) {
        // A null detail yields just the prefix instead of the text "null".
        super("Invalid source file. " + (msg != null ? msg : ""));
    }

}
