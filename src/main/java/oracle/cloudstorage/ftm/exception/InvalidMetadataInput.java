/*
 * Signals invalid metadata input, with a fixed message and no extra fields.
 */
package oracle.cloudstorage.ftm.exception;

public class InvalidMetadataInput extends ClientException {
    private static final long serialVersionUID = 1L;

    public InvalidMetadataInput() {
        super("Invalid meta-data input.");
    }

}
