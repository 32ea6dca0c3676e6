package oracle.cloudstorage.ftm;

import java.io.File;

/**
 * Pairs a local file with the name of its object in the container, for multi-file uploads and
 * downloads.
 */
public class FileObjectTransferConfig {

    private final File file;
    private final String objectName;

    /**
     * Values are stored as given; neither is checked for null here.
     */
    public FileObjectTransferConfig(File file, String objectName) {
        this.file = file;
        this.objectName = objectName;
    }

    public File getFile() {
        return file;
    }

    public String getObjectName() {
        return objectName;
    }
} // class FileObjectTransferConfig
