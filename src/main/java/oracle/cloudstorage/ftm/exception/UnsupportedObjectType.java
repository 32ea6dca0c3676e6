package oracle.cloudstorage.ftm.exception;

/**
 * The {@code UnsupportedObjectType} class is thrown when the object type is not
 * supported for given operation.
 * 
 */
public class UnsupportedObjectType extends ClientException {
    private static final long serialVersionUID = 1L;

    public UnsupportedObjectType() {
        super("Operation not support for the object.");
    }
    
    /**
     * Replaces the default text entirely, so the caller can name the operation or object type.
     */
    public UnsupportedObjectType(String message) {
        super(message);
    }
}
