/*
 * Makes the multi-archive upload hand each archive to an ExtractArchiveTask, which receives the
 * container, the config's object prefix, the file and the archive format. Before any task is built
 * or submitted, the container name is checked and the container is verified with the Standard
 * storage class.
 */
package oracle.cloudstorage.ftm.internal;

import java.util.List;
import java.util.concurrent.Callable;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.CloudStorageClass;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadConfig;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadProgressListener;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadResult;

/**
 * A MultiExtractArchiveFileTask includes multiple single archive upload tasks for
 * uploading individual archives given as an input. Each archive file may have
 * its own archive format.
 */
public class MultiExtractArchiveFileTask extends MultiArchiveFileUploadTask {

    public MultiExtractArchiveFileTask(
            AbstractFileTransferManager fileTransferManager,
            String containerName,
            List<ArchiveFileUploadConfig> archiveFileUploadConfigs,
            ArchiveFileUploadProgressListener progressListener,
            boolean directoryTransfer) {

        super(fileTransferManager, containerName, archiveFileUploadConfigs, progressListener, directoryTransfer);
    }

    @Override
    void doValidation() {
        InputValidationUtils.validateContainerName(containerName);
        UploadFile.verifyContainer(fileTransferManager.getFileTransferManagerConfig(), fileTransferManager.getSession(), containerName,
                CloudStorageClass.Standard);
    }

    @Override
    Callable<ArchiveFileUploadResult> createArchiveFileTransferTask(ArchiveFileUploadConfig uploadConfig) {
        // The format enum is passed in its string form, or as null when unset, which matches the
        // format recorded on the placeholder result in the base class.
        return new ExtractArchiveTask(fileTransferManager, containerName, uploadConfig.getObjectPrefix(), uploadConfig.getFile(),
                (uploadConfig.getArchiveFileFormat() == null ? null : uploadConfig.getArchiveFileFormat().toString()),
                true);
    }
}
