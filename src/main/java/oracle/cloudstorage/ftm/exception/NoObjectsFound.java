/*
 * Signals that a download from a container found no objects to fetch.
 */
package oracle.cloudstorage.ftm.exception;

public class NoObjectsFound extends ClientException {
    private static final long serialVersionUID = 1L;

    public NoObjectsFound() {
        super("No objects found to download from specified container.");
    }

}
