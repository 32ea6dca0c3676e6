package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.cloudstorage.ftm.UploadConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The local record of a segmented upload of one file to one container and object that has not
 * finished yet. It is kept under the user's home directory (FtmConfigParams.FTM_API_HOME_DIR), so
 * a repeated upload of the same, unchanged file resumes with the same timestamp, and with it the
 * same segment names, and skips the segments already stored. It is deleted once the manifest is
 * written.
 */
public class SLOTransferManifest {

    static final Logger logger = LoggerFactory.getLogger(SLOTransferManifest.class);

    private File manifestFile;
    private long timestamp;
    private String segmentContainerName;
    private String segmentPrefix;

    private SLOTransferManifest(File manifestFile, long timestamp, String segmentContainerName,
            String segmentPrefix) {
        this.manifestFile = manifestFile;
        this.timestamp = timestamp;
        this.segmentContainerName = segmentContainerName;
        this.segmentPrefix = segmentPrefix;
    }

    /**
     * Returns the record of an earlier, unfinished upload of this file to this container and
     * object, if the file, its segment size and segments container are unchanged since then.
     * Otherwise a new record is written with the given timestamp and segment prefix.
     */
    public static SLOTransferManifest getSLOTransferManifest(File file, String objectName,
            String containerName, UploadConfig uploadConfig, long timestamp, String segmentPrefix)
            throws IOException {
        File dir = new File(System.getProperty("user.home"), FtmConfigParams.FTM_API_HOME_DIR);
        File manifestFile = new File(dir, Md5ChecksumUtils.getChecksum(file.getCanonicalPath() + "\n"
                + containerName + "\n" + objectName) + ".slo");

        // Identifies the data that the recorded segments were cut from.
        Properties source = new Properties();
        source.setProperty("file", file.getCanonicalPath());
        source.setProperty("container", containerName);
        source.setProperty("object", objectName);
        source.setProperty("length", String.valueOf(file.length()));
        source.setProperty("lastModified", String.valueOf(file.lastModified()));
        source.setProperty("segmentSize", String.valueOf(uploadConfig.getSegmentSize()));
        source.setProperty("segmentsContainer", uploadConfig.getSegmentsContainer());

        if (manifestFile.isFile()) {
            Properties recorded = new Properties();
            try (InputStream in = new FileInputStream(manifestFile)) {
                recorded.load(in);
            }
            boolean sameSource = true;
            for (String key : source.stringPropertyNames()) {
                sameSource &= source.getProperty(key).equals(recorded.getProperty(key));
            }
            if (sameSource && recorded.getProperty("timestamp") != null) {
                logger.info("Resuming the upload of " + file.getName() + " as " + containerName + "/" + objectName);
                return new SLOTransferManifest(manifestFile, Long.parseLong(recorded.getProperty("timestamp")),
                        uploadConfig.getSegmentsContainer(), recorded.getProperty("segmentPrefix"));
            }
        }

        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Failed to create directory " + dir.getAbsolutePath());
        }
        source.setProperty("timestamp", String.valueOf(timestamp));
        source.setProperty("segmentPrefix", segmentPrefix);
        try (OutputStream out = new FileOutputStream(manifestFile)) {
            source.store(out, "Segmented upload in progress");
        }
        return new SLOTransferManifest(manifestFile, timestamp, uploadConfig.getSegmentsContainer(), segmentPrefix);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSegmentContainerName() {
        return segmentContainerName;
    }

    public String getSegmentPrefix() {
        return segmentPrefix;
    }

    public void deleteManifestFile() throws IOException {
        if (manifestFile.exists() && !manifestFile.delete()) {
            throw new IOException("Failed to delete " + manifestFile.getAbsolutePath());
        }
    }
}
