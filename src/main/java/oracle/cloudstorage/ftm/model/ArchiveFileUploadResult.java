/*
 * Mutable result of uploading and extracting one archive, filled in through setters and printed by
 * toString. Besides the transfer state, HTTP status, message and names, it keeps a count of files
 * created and a list of per-file extraction errors. The object owns that list: the setter appends
 * to it and the getter hands out only a read-only view.
 */
package oracle.cloudstorage.ftm.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.cloudstorage.ftm.TransferState;

public class ArchiveFileUploadResult {

    private TransferState state;
    /**
     * Stays 0 until set, as does filesCreated.
     */
    private int httpStatusCode;
    private String message;
    private String archiveFileName;
    private String absoluteFilePath;
    private String objectPrefix;
    private String archiveFormat;
    private String container;
    private int filesCreated;
    /**
     * Starts empty and is never replaced, so getExtractArchiveErrors always has a list to wrap.
     */
    private List<ExtractArchiveError> extractArchiveErrors =
        new ArrayList<ExtractArchiveError>();

    public String getObjectPrefix() {
        return objectPrefix;
    }

    public void setObjectPrefix(String objectPrefix) {
        this.objectPrefix = objectPrefix;
    }

    public TransferState getState() {
        return state;
    }

    public void setState(TransferState state) {
        this.state = state;
    }

    /**
     * @return the httpStatusCode
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * @param httpStatusCode the httpStatusCode to set
     */
    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the container
     */
    public String getContainer() {
        return container;
    }

    /**
     * @param container the container to set
     */
    public void setContainer(String container) {
        this.container = container;
    }

    /**
     * @return the absoluteFilePath
     */
    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    /**
     * @param absoluteFilePath the absoluteFilePath to set
     */
    public void setAbsoluteFilePath(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

    public String getArchiveFileName() {
        return archiveFileName;
    }

    public void setArchiveFileName(String archiveFileName) {
        this.archiveFileName = archiveFileName;
    }

    public int getFilesCreated() {
        return filesCreated;
    }

    public void setFilesCreated(int filesCreated) {
        this.filesCreated = filesCreated;
    }

    public List<ExtractArchiveError> getExtractArchiveErrors() {
        // Returns a read-only view, not a copy, so errors added later by setExtractArchiveErrors
        // show up through a view obtained earlier; trying to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(extractArchiveErrors);
    }

    public void setExtractArchiveErrors(
            List<ExtractArchiveError> extractArchiveErrors) {
        // Appends instead of replacing: calling this with 2 errors and then with 3 leaves 5; a
        // null argument is ignored.
        if (extractArchiveErrors != null) {
            this.extractArchiveErrors.addAll(extractArchiveErrors);
        }
    }

    public String getArchiveFormat() {
        return archiveFormat;
    }

    public void setArchiveFormat(String archiveFormat) {
        this.archiveFormat = archiveFormat;
    }

    /**
     * An inner, non-static class, so each instance must be created through an enclosing result, as
     * in result.new ExtractArchiveError(name, msg).
     */
    public class ExtractArchiveError {
        private String fileName;
        private String errorMessage;

        public ExtractArchiveError(String fileName, String errorMessage) {
            this.fileName = fileName;
            this.errorMessage = errorMessage;
        }

        public String getFileName() {
            return fileName;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String toString() {
            return "ExtractArchiveError [fileName=" + fileName
                + ", errorMessage=" + errorMessage + "]";
        }
    } // class ExtractArchiveError

    @Override
    public String toString() {
        // Prints the full error list using each entry's own toString.
        return "ArchiveFileUploadResult [state=" + state + ", httpStatusCode="
            + httpStatusCode + ", message=" + message + ", archiveFileName=" +
            archiveFileName + ", absoluteFilePath=" + absoluteFilePath
            + ", objectPrefix=" + objectPrefix + ", archiveFormat="
            + archiveFormat + ", container=" + container + ", filesCreated="
            + filesCreated + ", extractArchiveErrors=" + extractArchiveErrors
            + "]";
    }

} // class ArchiveFileUploadResult
