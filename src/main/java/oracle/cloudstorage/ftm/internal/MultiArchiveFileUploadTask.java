/*
 * Runs a batch of archive uploads into one container. A subclass turns each config into its own
 * task; the task is submitted to the transfer manager's thread pool and awaited in submission
 * order. Subclasses supply the input check and the per-archive task; this class sorts the outcomes
 * into completed and failed lists, derives an overall state, and reports progress to an optional
 * listener. For a standalone request, the manager's request count is raised when the task is built
 * and lowered when call finishes, and a preparing event is sent; inside a directory transfer, both
 * are skipped.
 */
package oracle.cloudstorage.ftm.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.MultiFileTransferState;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadConfig;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadProgressListener;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadResult;
import oracle.cloudstorage.ftm.model.ArchiveTransferProgressEvent;
import oracle.cloudstorage.ftm.model.MultiArchiveFileUploadResult;
import oracle.cloudstorage.ftm.model.TransferEventType;

/**
 * A MultiArchiveFileUploadTask involves multiple archive file upload requests. It
 * executes one archive upload task per archive file.
 */
abstract class MultiArchiveFileUploadTask implements Callable<MultiArchiveFileUploadResult> {

    protected AbstractFileTransferManager fileTransferManager;
    protected String containerName;
    /**
     * One archive upload is started per config, in list order, and the list's size becomes the
     * total reported in the events that follow.
     */
    protected List<ArchiveFileUploadConfig> archiveFileUploadConfigs;
    /**
     * When true, the batch is part of a directory transfer, and this class then does no request
     * counting and sends no preparing event.
     */
    protected boolean directoryTransfer;
    protected ArchiveFileUploadProgressListener progressListener;

    public MultiArchiveFileUploadTask(
            AbstractFileTransferManager fileTransferManager,
            String containerName,
            List<ArchiveFileUploadConfig> archiveFileUploadConfigs,
            ArchiveFileUploadProgressListener progressListener,
            boolean directoryTransfer) {

        // The only matching decrement is in call's finally block, so the two must be changed
        // together.
        if (!directoryTransfer) {
            fileTransferManager.getRequestCount().getAndIncrement();
        }
        this.fileTransferManager = fileTransferManager;
        this.containerName = containerName;
        this.archiveFileUploadConfigs = archiveFileUploadConfigs;
        this.directoryTransfer = directoryTransfer;
        this.progressListener = progressListener;
    }

    public ArchiveFileUploadProgressListener getArchiveFileUploadProgressListener() {
        return this.progressListener;
    }

    abstract void doValidation();

    abstract Callable<ArchiveFileUploadResult> createArchiveFileTransferTask(ArchiveFileUploadConfig uploadConfig);

    @Override
    public MultiArchiveFileUploadResult call() {
        MultiArchiveFileUploadResult multiArchiveFileUploadResult = new MultiArchiveFileUploadResult();
        List<ArchiveFileUploadResult> completedResults = new ArrayList<>();
        List<ArchiveFileUploadResult> failedResults = new ArrayList<>();
        int totalTransfers = 0, failedTransfers = 0,
                completedTransfers = 0;

        try {
            Map<Future<ArchiveFileUploadResult>, ArchiveFileUploadResult> futureTransferResults = new HashMap<>();

            // preparing stage
            if (!directoryTransfer) {
                createProgressEvent(TransferEventType.TRANSFER_PREPARING_EVENT, null, null,
                        totalTransfers, completedTransfers, failedTransfers);
            }

            // Validate user input
            doValidation();

            List<Future<ArchiveFileUploadResult>> futures = new ArrayList<>();

            // Validation runs before the total is set, so a validation exception leaves call with
            // no started or completed event sent, while the finally block still lowers the request
            // count.
            totalTransfers = archiveFileUploadConfigs.size();

            createProgressEvent(TransferEventType.MULTIFILE_TRANSFER_STARTED_EVENT, null, null, 
                    totalTransfers, completedTransfers, failedTransfers);
            for (ArchiveFileUploadConfig config : archiveFileUploadConfigs) {

                // A placeholder result is filled in before submission, so a rejected, failed or
                // cancelled transfer still reports its file, container, prefix and format; an
                // unset format stays null.
                ArchiveFileUploadResult result = new ArchiveFileUploadResult();
                result.setArchiveFileName(config.getFile().getName());
                result.setAbsoluteFilePath(config.getFile().getAbsolutePath());
                result.setContainer(containerName);
                result.setState(TransferState.InProgress);
                result.setObjectPrefix(config.getObjectPrefix());
                result.setArchiveFormat((config.getArchiveFileFormat() == null ? null :
                    config.getArchiveFileFormat().toString()));
                try {
                    // Asynchronously execute the single transfer task
                    Future<ArchiveFileUploadResult> future = fileTransferManager.getThreadPool()
                            .submit(createArchiveFileTransferTask(config));
                    futures.add(future);
                    futureTransferResults.put(future, result);
                } catch (RejectedExecutionException ree) {
                    // A pool that refuses the task marks only this archive as failed, and the loop
                    // moves on. No per-transfer event is sent for it, but it is included in the
                    // failed count of every later event.
                    result.setMessage(ree.getMessage());
                    result.setState(TransferState.Failed);
                    failedResults.add(result);
                    failedTransfers++;
                }
            }

            // Futures are awaited in submission order, so per-transfer events come in that order
            // even when later uploads finish first.
            for (Future<ArchiveFileUploadResult> future : futures) {
                // The placeholder is looked up first because the catch blocks below get no result
                // from the task and must mark this one instead.
                ArchiveFileUploadResult result = futureTransferResults.get(future);
                TransferEventType eventType = null;
                try {
                    // On success, the task's own result replaces the placeholder. Only a Completed
                    // state counts as completed; any other returned state is counted as failed.
                    result = future.get();
                    if (result.getState().equals(TransferState.Completed)) {
                        completedResults.add(result);
                        completedTransfers++;
                        eventType = TransferEventType.TRANSFER_COMPLETED_EVENT;
                    } else {
                        failedResults.add(result);
                        failedTransfers++;
                        eventType = TransferEventType.TRANSFER_FAILED_EVENT;
                    }
                } catch (InterruptedException | CancellationException e) {
                    // An interrupted wait cancels this transfer and keeps the flag, so every later
                    // wait ends at once and cancels its transfer too.
                    future.cancel(true);
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    result.setMessage(e.getMessage());
                    result.setState(TransferState.Cancelled);
                    failedResults.add(result);
                    failedTransfers++;
                    eventType = TransferEventType.TRANSFER_CANCELLED_EVENT;
                } catch (ExecutionException ee) {
                    // A task that threw is recorded as failed with the wrapper exception's
                    // message, and waiting goes on with the next future.
                    result.setMessage(ee.getMessage());
                    result.setState(TransferState.Failed);
                    failedResults.add(result);
                    failedTransfers++;
                    eventType = TransferEventType.TRANSFER_FAILED_EVENT;
                }

                // One event is sent per awaited transfer, carrying the running counts after this
                // transfer has been counted.
                createProgressEvent(eventType, result, null, totalTransfers, completedTransfers, failedTransfers);
            }
        } finally {
            if (!directoryTransfer) {
                // This runs even when validation or waiting throws, so the count raised in the
                // constructor always comes back down once call has started.
                fileTransferManager.getRequestCount().getAndDecrement();
            }
        }

        multiArchiveFileUploadResult.setCompletedTransferResults(completedResults);
        multiArchiveFileUploadResult.setFailedTransferResults(failedResults);
        multiArchiveFileUploadResult.setContainer(containerName);

        // Any failure together with at least one completion gives PartiallyFailed, and failures
        // alone give Failed. No failures at all, including an empty config list, gives Completed.
        // Cancelled and rejected transfers are both in the failed list.
        if (failedResults.size() > 0) {
            if (completedResults.size() > 0) {
                multiArchiveFileUploadResult.setState(MultiFileTransferState.PartiallyFailed);
            } else {
                multiArchiveFileUploadResult.setState(MultiFileTransferState.Failed);
            }
        } else {
            multiArchiveFileUploadResult.setState(MultiFileTransferState.Completed);
        }

        // when returning result, we also send out transfer operation completed event
        createProgressEvent(TransferEventType.MULTIFILE_TRANSFER_COMPLETED_EVENT,  null,
                multiArchiveFileUploadResult, totalTransfers, completedTransfers, failedTransfers);

        return multiArchiveFileUploadResult;
    }

    /**
     * Create a progress event.
     * 
     * @param eventType
     *          The event type.
     * @param transferResult 
     *          The result of single transfer. 
     * @param multiFileTransferResult 
     *          The result of multiple file transfer.
     * @param totalTransfers 
     *          Total number of single transfers.
     * @param completedTransfers
     *          Number of completed single file transfers.
     * @param failedTransfers
     *          Number of failed single file transfers.
     */
    private void createProgressEvent(TransferEventType eventType, ArchiveFileUploadResult transferResult,
        MultiArchiveFileUploadResult multiFileTransferResult, int totalTransfers, int completedTransfers,
        int failedTransfers) {
        ArchiveTransferProgressEvent event = new ArchiveTransferProgressEvent(eventType, transferResult,
                multiFileTransferResult, totalTransfers, completedTransfers, failedTransfers);
        // The listener is optional, and any exception it throws is swallowed, so a faulty listener
        // cannot stop the batch or lose the final result.
        try {
            if (progressListener != null) {
                progressListener.progressUpdateReceived(event);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }
}
