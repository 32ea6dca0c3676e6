/*
 * Reports that a destination directory could not be created, with or without an underlying cause,
 * and keeps the directory path for callers.
 */
package oracle.cloudstorage.ftm.exception;

/**
 * This exception is thrown when the destination directory creation fails.
 */
public class FailedToCreateParentDirectory extends ClientException {
    private static final long serialVersionUID = 1L;
    private String parentDir;

    public FailedToCreateParentDirectory(String parentDir) {
        super("Failed to create " + parentDir + ".");
        this.parentDir = parentDir;
    }

    /**
     * Builds the same message as the other constructor but chains the cause, so its stack trace is
     * kept.
     */
    public FailedToCreateParentDirectory(String parentDir, Throwable cause) {
        super("Failed to create " + parentDir + ".", cause);
        this.parentDir = parentDir;
    }

    public String getParentDir() {
        return parentDir;
    }
}
