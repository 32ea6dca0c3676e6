/*
 * Uploads a list of local files into one container through the shared multi-file transfer loop. It
 * checks the container up front, unless the run is part of a directory transfer. It sends files
 * larger than the configured segment size to the management pool and the others to the regular
 * pool. Each upload is a FileUploadTask whose object name is converted to a Unix-style path.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.FileObjectTransferConfig;
import oracle.cloudstorage.ftm.TransferResult;
import oracle.cloudstorage.ftm.UploadConfig;

/**
 * MultiFileUploadTask is responsible to upload multiple files parallely using
 * FileUploadTask.
 * 
 */

public class MultiFileUploadTask extends MultiFileTransferTask {
    private UploadConfig uploadConfig;

    public MultiFileUploadTask(AbstractFileTransferManager fm,
            UploadConfig uploadConfig, String container,
            List<FileObjectTransferConfig> fileObjectTransferConfigs,
            boolean directoryTransfer) {
        super(fm, container, fileObjectTransferConfigs, directoryTransfer);
        // A null config becomes a default one, so the storage class and segment size are always
        // available.
        this.uploadConfig = uploadConfig == null ? new UploadConfig()
                : uploadConfig;
        setTransferProgressListener(this.uploadConfig
                .getTransferProgressListener());
    }

    @Override
    void doValidation() {
        // The container is checked against the configured storage class.
        if (!directoryTransfer) {
            // container verification is skipped for directory transfers
            UploadFile.verifyContainer(fileTransferManager.getFileTransferManagerConfig(),
                    fileTransferManager.getSession(),
                    containerName, uploadConfig.getStorageClass());
        }
    }

    /**
     * Returns ManagementThreadPool for large object or customerThreadPool
     * otherwise
     */
    @Override
    ExecutorService getThreadPool(FileObjectTransferConfig fileObjectTransferConfig) {
        // Strictly greater: with a segment size of 100 bytes, a 100-byte file goes to the regular
        // pool and a 101-byte file to the management pool.
        if (fileObjectTransferConfig.getFile().length() > uploadConfig.getSegmentSize()) {
            return fileTransferManager.getManagementThreadPool();
        } else {
            return fileTransferManager.getThreadPool();
        }
    }

    @Override
    Callable<TransferResult> createFileTransferTask(String objectName, File file) {
        // Only the task gets the converted name; the placeholder result in the base loop keeps the
        // name as given.
        return new FileUploadTask(fileTransferManager, uploadConfig,
        		containerName, StringUtils.convertToUnixPath(objectName), file, true);
    }

}
