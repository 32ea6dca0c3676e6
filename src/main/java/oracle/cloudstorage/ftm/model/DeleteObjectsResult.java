package oracle.cloudstorage.ftm.model;

import java.util.ArrayList;
import java.util.List;

import oracle.cloudstorage.ftm.exception.ClientException;

/**
 * The result of deleting several objects: the names deleted and an error for each object that
 * could not be deleted.
 */
public class DeleteObjectsResult {

    /** Never null. */
    private final List<String> objectsDeleted;
    /** Never null. */
    private final List<DeleteObjectError> deleteObjectErrors;

    /**
     * The lists are kept by reference; a null list is replaced by an empty one.
     */
    public DeleteObjectsResult(List<String> objectsDeleted, List<DeleteObjectError> deleteObjectErrors) {
        this.objectsDeleted = objectsDeleted != null ? objectsDeleted : new ArrayList<String>();
        this.deleteObjectErrors = deleteObjectErrors != null
            ? deleteObjectErrors : new ArrayList<DeleteObjectError>();
    }

    public List<String> getObjectsDeleted() {
        return objectsDeleted;
    }

    public List<DeleteObjectError> getDeleteObjectErrors() {
        return deleteObjectErrors;
    }

    /**
     * An object that could not be deleted, with the reason.
     */
    public static class DeleteObjectError {
        private final String objectName;
        private final ClientException exception;

        public DeleteObjectError(String objectName, ClientException exception) {
            this.objectName = objectName;
            this.exception = exception;
        }

        public String getObjectName() {
            return objectName;
        }

        public ClientException getException() {
            return exception;
        }

        @Override
        public String toString() {
            return "DeleteObjectError [objectName=" + objectName + ", exception=" + exception + "]";
        }
    } // class DeleteObjectError

    @Override
    public String toString() {
        return "DeleteObjectsResult [objectsDeleted=" + objectsDeleted + ", deleteObjectErrors="
            + deleteObjectErrors + "]";
    }
}
