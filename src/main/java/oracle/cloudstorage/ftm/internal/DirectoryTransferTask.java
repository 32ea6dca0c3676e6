package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.FileObjectTransferConfig;
import oracle.cloudstorage.ftm.MultiFileTransferResult;
import oracle.cloudstorage.ftm.TransferTask;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.model.TransferEventType;
import oracle.cloudstorage.ftm.model.TransferProgressEvent;
import oracle.cloudstorage.ftm.model.TransferProgressListener;

/**
 * <p>
 * The <code>DirectoryTransferTask</code> class is responsible for
 * coordinating the transfer of multiple objects that fall under a virtual
 * directory.
 * </p>
 * 
 */
abstract class DirectoryTransferTask implements Callable<MultiFileTransferResult> {
    /**
     * Contains the file transfer manager used.
     */
    protected AbstractFileTransferManager fileTransferManager;

    /**
     * Contains the prefix that all objects will have that will be put in the container.
     */
    protected String objectPrefix;

    /**
     * Contains the container where all the objects to be added where perform the single uploads.
     */
    protected String containerName;

    /**
     * Contains the directory used in the directory configurations.
     */
    protected File directory;
    
    /**
     * Whether files in subdirectories are included in the transfer.
     */
    protected boolean includeSubdirectories;
    
    /**
     * Reference to the listener that will be used with the this transfer.
     */
    protected TransferProgressListener transferProgressListener;

    public DirectoryTransferTask(AbstractFileTransferManager fileTransferManager, String containerName, String objectPrefix, File directory, boolean includeSubdirectories) {
        this.fileTransferManager = fileTransferManager;
        this.containerName = containerName;
        // A null prefix becomes "" so that subclasses can concatenate it and take its length
        // without null checks.
        this.objectPrefix = objectPrefix == null ? "" : objectPrefix;
        this.directory = directory;
        this.includeSubdirectories = includeSubdirectories;
    }

    abstract void doValidation() throws ClientException;
    abstract List<FileObjectTransferConfig> createFileObjectTransferConfigs() throws ClientException;
    abstract Callable<MultiFileTransferResult> createMultiFileTransferTask(List<FileObjectTransferConfig> fileObjectTransferConfigs) throws ClientException;

    @Override
    public MultiFileTransferResult call() {
        try {
            // The listener is set by each subclass constructor from its config, so it must be
            // assigned before call() runs.
            transferProgressListener.progressUpdateReceived(new TransferProgressEvent(
                    TransferEventType.TRANSFER_PREPARING_EVENT, null, null, 0, 0, 0, 0));

            // Steps run in order: the preparing event, then validation, then building the file
            // list. A failure in either step leaves the transfer without a submitted task.
            doValidation();

            List<FileObjectTransferConfig> fileObjectTransferConfigs = createFileObjectTransferConfigs();

            // The per-file work runs as one task on the management pool. This call returns
            // whatever that task produces.
            Future<MultiFileTransferResult> future = fileTransferManager.getManagementThreadPool().submit(createMultiFileTransferTask(fileObjectTransferConfigs));

            return new TransferTask<MultiFileTransferResult>(future).getResult();

        } finally {
            // This matches the increment in each subclass constructor. It runs even when
            // validation or listing throws.
            fileTransferManager.getRequestCount().getAndDecrement();
        }
    }
}
