/*
 * Uploads data read from a caller-supplied InputStream to one object, as a FileTransferTask whose
 * validation and transfer steps are overridden here. The segment size picks the upload path. The
 * first constructor leaves it at 0, which sends the whole stream through UploadStream. The second
 * constructor accepts only a size inside the allowed range and routes the stream to
 * UploadStreamAsSegments with that size. Both constructors substitute a default UploadConfig when
 * given null.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.InputStream;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.exception.InvalidSegmentSize;

/**
 * An internal class to do the stream upload task.
 */
public class StreamUploadTask extends FileTransferTask {

    private UploadConfig uploadConfig;
    private InputStream inputstream;
    /**
     * 0 marks an unsegmented upload; the second constructor can never store 0 because its lower
     * bound is above zero.
     */
    private long segmentSize = 0;

    public StreamUploadTask(AbstractFileTransferManager abstractFileTransferManager,
                            UploadConfig uploadConfig, String containerName,
                            String objectName, InputStream inputstream) {
        super(abstractFileTransferManager,containerName,objectName, null,false);
        this.uploadConfig = uploadConfig == null ? new UploadConfig() : uploadConfig;
        this.inputstream = inputstream;
    }

    public StreamUploadTask(AbstractFileTransferManager abstractFileTransferManager,
                            UploadConfig uploadConfig, String containerName,
                            String objectName, long segmentSize, InputStream inputstream) {
        super(abstractFileTransferManager,containerName,objectName, null,false);
        this.uploadConfig = uploadConfig == null ? new UploadConfig() : uploadConfig;
        this.inputstream = inputstream;
        // Accepted range is 1,048,576 to 5,368,709,122 bytes inclusive.
        if (segmentSize >= CloudConfigParams.SLO_MIN_SEGMENT_SIZE && segmentSize <= CloudConfigParams.SWIFT_MAX_FILE_SIZE) {
            this.segmentSize = segmentSize;
        } else {
            // An out-of-range size fails at construction, so no task is created. The request the
            // base constructor counted is released, or shutdown() would wait for it forever.
            abstractFileTransferManager.getRequestCount().getAndDecrement();
            throw new InvalidSegmentSize("1 MiB", "5 GiB");
        }
    }

    @Override
    public void doValidation() {
        // In a multi-file transfer the container name check and container verification are skipped
        // here, while the object name is validated for every task.
        if (!multiFileTransfer) {
            InputValidationUtils.validateContainerName(containerName);
            // The container verification also receives the storage class taken from uploadConfig.
            UploadFile.verifyContainer(
                    fileTransferManager.getFileTransferManagerConfig(),
                    fileTransferManager.getSession(),
                    containerName,
                    uploadConfig.getStorageClass());
        }

        InputValidationUtils.validateObjectName(objectName);
    }

    @Override
    public void doTransfer() {

        // Each branch calls run() directly on a new uploader rather than starting a thread, so the
        // upload finishes or throws before doTransfer returns.
        if (segmentSize == 0) {
            new UploadStream(
                    fileTransferManager.getFileTransferManagerConfig(),
                    fileTransferManager.getSession(),
                    uploadConfig,
                    containerName,
                    objectName,
                    inputstream).run();
        } else {
            new UploadStreamAsSegments(
                    fileTransferManager.getFileTransferManagerConfig(),
                    fileTransferManager.getSession(),
                    uploadConfig,
                    containerName,
                    objectName,
                    segmentSize,
                    inputstream).run();
        }
    }
}
