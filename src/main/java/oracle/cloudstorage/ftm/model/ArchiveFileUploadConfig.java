/*
 * Holds the settings for one archive upload: the local file or directory, the object name prefix
 * and the archive format. The three-argument constructor sets all of them and each setter replaces
 * one, with no checks, so any of them may be null.
 */
package oracle.cloudstorage.ftm.model;

import java.io.File;

/**
 * Class that contains configuration for the file or directory that needs to be uploaded into
 * object storage container.
 *
 */
public class ArchiveFileUploadConfig {

    private File file;
    private String objectPrefix;
    private ArchiveFileFormat archiveFileFormat;

    public ArchiveFileUploadConfig(File file, String objectPrefix,
            ArchiveFileFormat archiveFileFormat) {
        this.file = file;
        this.objectPrefix = objectPrefix;
        this.archiveFileFormat = archiveFileFormat;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getObjectPrefix() {
        return objectPrefix;
    }

    public void setObjectPrefix(String objectPrefix) {
        this.objectPrefix = objectPrefix;
    }

    public ArchiveFileFormat getArchiveFileFormat() {
        return archiveFileFormat;
    }

    public void setArchiveFileFormat(ArchiveFileFormat archiveFileFormat) {
        this.archiveFileFormat = archiveFileFormat;
    }
} // class ArchiveFileUploadConfig
