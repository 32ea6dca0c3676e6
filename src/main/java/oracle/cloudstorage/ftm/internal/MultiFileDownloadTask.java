/*
 * Downloads a list of objects from one container into local files by plugging download behaviour
 * into the shared multi-file transfer loop. For each object, getThreadPool fetches the object's
 * headers and routes multipart objects to the manager's management pool. It stores those headers
 * in objHeaders, and createFileTransferTask then hands them to the FileDownloadTask it builds.
 * This relies on the base loop calling getThreadPool for an object before it creates that object's
 * task.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.DownloadConfig;
import oracle.cloudstorage.ftm.FileObjectTransferConfig;
import oracle.cloudstorage.ftm.TransferResult;

/**
 * MultiFileDownloadTask is responsible to download multiple files
 * parallely using FileDownloadTask.
 * 
 */

public class MultiFileDownloadTask extends MultiFileTransferTask {

    private DownloadConfig downloadConfig;
    /**
     * Headers of the object most recently passed to getThreadPool; these are the headers handed to
     * the next task that is created.
     */
    private Map<String, String> objHeaders;

    public MultiFileDownloadTask(AbstractFileTransferManager fm,
            DownloadConfig downloadConfig, String container,
            List<FileObjectTransferConfig> fileObjectTransferConfigs,
            boolean directoryTransfer) {
        super(fm, container, fileObjectTransferConfigs, directoryTransfer);
        // A null config is replaced by a default one, so later calls never have to null-check
        // downloadConfig.
        this.downloadConfig = downloadConfig == null ? new DownloadConfig()
                : downloadConfig;
        setTransferProgressListener(this.downloadConfig
                .getTransferProgressListener());
    }

    @Override
    void doValidation() {
        // For directory transfers the container name is not validated here.
        if (!directoryTransfer) {
            // validate container name
            InputValidationUtils.validateContainerName(containerName);
        }
    }


    /**
     * Returns ManagementThreadPool for multipart object or customerThreadPool
     * otherwise
     */
    @Override
    ExecutorService getThreadPool(FileObjectTransferConfig fileObjectTransferConfig) {
        // The header lookup is a request per object, made while the thread pool is being chosen;
        // its result is also kept for the download task.
        objHeaders = RestApiUtils.getObjectHeadersWithMultipartManifest(
                fileTransferManager.getFileTransferManagerConfig(),
                fileTransferManager.getSession(), containerName, fileObjectTransferConfig.getObjectName());

        String staticManifest = objHeaders.get("x-static-large-object");
        String dynamicManifest = objHeaders.get(Header.dynamicLargeObjectManifest);

        boolean isMultiPart = false;
        // A static manifest counts only when its value is "True" in any case; a dynamic manifest
        // counts when its value is at least one character long.
        if ((staticManifest != null) && staticManifest.equalsIgnoreCase("True")){
            isMultiPart = true;
        } else if (dynamicManifest != null && dynamicManifest.length() >= 1) {
            isMultiPart = true;
        }
        
       
        if (isMultiPart) {
            return fileTransferManager.getManagementThreadPool();
        } else {
            return fileTransferManager.getThreadPool();
        }
    }

    @Override
    Callable<TransferResult> createFileTransferTask(String objectName, File outputFile) {
        // Passes objHeaders so the task gets the headers just fetched in getThreadPool for this
        // same object.
        return new FileDownloadTask(fileTransferManager, downloadConfig, containerName, objectName, outputFile, true, objHeaders);
    }

}
