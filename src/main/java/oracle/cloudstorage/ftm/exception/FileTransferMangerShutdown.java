/*
 * Signals that the FileTransferManager has already been shut down, using a fixed message.
 */
package oracle.cloudstorage.ftm.exception;

public class FileTransferMangerShutdown extends ClientException {
    private static final long serialVersionUID = 1L;

    public FileTransferMangerShutdown() {
        super("FileTransferManager has been shutdown.");
    }
}
