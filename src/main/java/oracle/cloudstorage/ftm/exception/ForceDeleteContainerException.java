package oracle.cloudstorage.ftm.exception;

import java.util.Collections;
import java.util.List;

import oracle.cloudstorage.ftm.model.DeleteObjectsResult;

/**
 * The {@code ForceDeleteContainerException} class is thrown when
 * FileTransferManager fails to delete objects in a container.
 */
public class ForceDeleteContainerException extends ClientException {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as null but is always replaced in the constructor.
     */
    private List<DeleteObjectsResult.DeleteObjectError> deleteObjectErrors = null;

    public ForceDeleteContainerException(List<DeleteObjectsResult.DeleteObjectError> deleteObjectErrors) {
        super("Failed to delete objects in a container.");
        // This is a read-only view, so callers cannot modify it, but later changes to the passed
        // list still show through. A null argument fails here.
        this.deleteObjectErrors = Collections.unmodifiableList(deleteObjectErrors);
    }

    /**
     * Get list of objects that could not be deleted successfully.
     */
    public List<DeleteObjectsResult.DeleteObjectError> getDeleteObjectErrors() {
        return deleteObjectErrors;
    }

}
