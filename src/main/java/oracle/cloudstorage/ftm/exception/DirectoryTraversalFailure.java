/*
 * Wraps an I/O failure met while recursively listing a directory, naming the path in the message
 * and keeping the cause.
 */
package oracle.cloudstorage.ftm.exception;

public class DirectoryTraversalFailure extends ClientException {

    private static final long serialVersionUID = 1L;

    public DirectoryTraversalFailure(String directoryPath, Throwable cause) {
        super("IO Exception while recursively listing the files " +
                "in the directory " + directoryPath + ".", cause);
    }
}
