/*
 * Signals that a download cannot write to its destination file.
 */
package oracle.cloudstorage.ftm.exception;

public class FileNotWritable extends ClientException {
    private static final long serialVersionUID = 1L;

    public FileNotWritable() {
        super("Download destination file is not writable.");
    }

}
