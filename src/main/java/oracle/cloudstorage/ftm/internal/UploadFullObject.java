package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.exception.ClientException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads a file that is not larger than the segment size as one object, then checks the
 * object's ETag against the file's MD5.
 */
public class UploadFullObject implements Runnable {

    static final Logger logger = LoggerFactory.getLogger(UploadFullObject.class);

    private FileTransferManagerConfig managerConfig;
    private ISession session;
    private UploadConfig uploadConfig;
    private File file;
    private String containerName;
    private String objectName;
    private UploadSegmentUtil uploadSegmentUtil;

    public UploadFullObject(FileTransferManagerConfig managerConfig, ISession session,
            UploadConfig uploadConfig, File file, String containerName, String objectName,
            UploadSegmentUtil uploadSegmentUtil) {
        this.managerConfig = managerConfig;
        this.session = session;
        this.uploadConfig = uploadConfig;
        this.file = file;
        this.containerName = containerName;
        this.objectName = objectName;
        this.uploadSegmentUtil = uploadSegmentUtil;
    }

    @Override
    public void run() {
        // The whole file is the one segment; its stream can be reset, so a failed PUT is re-sent.
        int segment;
        try {
            segment = uploadSegmentUtil.createSegmentInputStream();
            try (InputStream in = uploadSegmentUtil.getSegmentInputStream(segment)) {
                new UploadStream(managerConfig, session, uploadConfig, containerName, objectName, in).run();
            }
        } catch (IOException e) {
            throw new ClientException("Failed to read file "
                    + file.getName() + ". " + e.getMessage(), e);
        }

        // An encrypted object is stored as cipher text, whose MD5 differs from the file's.
        if (managerConfig.getKeyPair() == null) {
            UploadFile.verifyMetaChecksum(managerConfig, session,
                    uploadSegmentUtil.getSegmentChecksumInfo(segment).getChecksum(), containerName, objectName);
        }
        logger.info("Upload completed successfully for a file " + file.getName() + " as " + containerName + "/"
                + objectName);
    }
}
