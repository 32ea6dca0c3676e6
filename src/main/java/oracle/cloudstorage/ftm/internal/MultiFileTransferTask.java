/*
 * Runs a batch of file transfers in parallel and gathers their outcomes into one
 * MultiFileTransferResult. Subclasses supply validation, the thread pool for each file and the
 * per-file Callable; call() validates, submits every entry, and then waits on each Future in
 * submission order. Each outcome is sorted into the completed, skipped or failed list, and a
 * progress event is sent with the running counts. For transfers that are not part of a directory
 * transfer, the manager's request count goes up in the constructor and comes down in call()'s
 * finally block, so each task object should be called once.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.FileObjectTransferConfig;
import oracle.cloudstorage.ftm.MultiFileTransferResult;
import oracle.cloudstorage.ftm.MultiFileTransferState;
import oracle.cloudstorage.ftm.TransferResult;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.model.TransferEventType;
import oracle.cloudstorage.ftm.model.TransferProgressEvent;
import oracle.cloudstorage.ftm.model.TransferProgressListener;

/**
 * Main task that takes a list of FileObjectTransferConfig, creates a
 * file transfer task for each entry and executes it. After collecting
 * responses from all tasks, returns MultiFileTransferResult
 */

abstract class MultiFileTransferTask  implements Callable<MultiFileTransferResult>{
    protected AbstractFileTransferManager fileTransferManager;
    protected String containerName;
    protected List<FileObjectTransferConfig> fileObjectTransferConfigs;
    protected boolean directoryTransfer;
    protected TransferProgressListener transferProgressListener;
    
  
    /**
     * Incrementing here and decrementing in call() keeps the count balanced only if call() runs; a
     * task built but never called leaves the count raised.
     */
    public MultiFileTransferTask(AbstractFileTransferManager fm, String container,
            List<FileObjectTransferConfig> fileObjectTransferConfigs, boolean directoryTransfer) {
        if (!directoryTransfer) {
        	// request count is only tracked here for non-directory transfers
            fm.getRequestCount().getAndIncrement();
        }
        this.fileTransferManager = fm;
        this.containerName = container;
        this.fileObjectTransferConfigs = fileObjectTransferConfigs;
        this.directoryTransfer = directoryTransfer;
    }
    
    public TransferProgressListener getTransferProgressListener() {
        return transferProgressListener;
    }

    public void setTransferProgressListener(
            TransferProgressListener transferProgressListener) {
        this.transferProgressListener = transferProgressListener;
    }

    /** Do all required validation */
    abstract void doValidation();
    
    /** Create FileTransfer Task for given object name and file */
    abstract Callable<TransferResult> createFileTransferTask(String objectName, File file);

    /** Returns thread pool for FileTransferTask or ManagementThreadPool */
    abstract ExecutorService getThreadPool(FileObjectTransferConfig fileObjectTransferConfig);

    
    /** Executes tasks in parallel and collects responses from all tasks. */    
    @Override
    public MultiFileTransferResult call() {
        // The three result lists are obtained from this object and filled in directly, so the
        // returned result carries them without copying.
        MultiFileTransferResult multiFileTransferResult = new MultiFileTransferResult();
        List<TransferResult> completedResults = multiFileTransferResult
                .getCompletedTransferResults();
        List<TransferResult> failedResults = multiFileTransferResult
                .getFailedTransferResults();
        List<TransferResult> skippedResults = multiFileTransferResult
                .getSkippedTransferResults();
        // Running counters sent with every progress event; totalTransfers stays 0 in the preparing
        // event because it is set only after validation.
        int totalTransfers = 0;
        int failedTransfers = 0;
        int skippedTransfers = 0;
        int completedTransfers = 0;
        
        
        try { // this is here to make sure that requestCount is decremented
              // every time it's incremented
            Map<Future<TransferResult>, TransferResult> FutureTransferResults = new HashMap<Future<TransferResult>, TransferResult>();

            if (!directoryTransfer) {
                createProgressEvent(TransferEventType.TRANSFER_PREPARING_EVENT,
                        null, null, totalTransfers, completedTransfers,
                        failedTransfers, skippedTransfers);
            }
            // validate inputs before submitting transfers
            doValidation();
            
            List<Future<TransferResult>> futures = new ArrayList<>();
            totalTransfers = fileObjectTransferConfigs.size();

            createProgressEvent(
                    TransferEventType.MULTIFILE_TRANSFER_STARTED_EVENT, null,
                    null, totalTransfers, completedTransfers, failedTransfers,
                    skippedTransfers);

            // Submit each file to thread pool
            for (FileObjectTransferConfig fileObject : fileObjectTransferConfigs) {
                String objectName = fileObject.getObjectName();
                File file = fileObject.getFile();
                
                // The placeholder starts InProgress; it is reported only when the task cannot be
                // submitted or its wait ends without a result.
                TransferResult result = new TransferResult();
                result.setFileName(file.getName());
                result.setAbsoluteFilePath(file.getAbsolutePath());
                result.setContainer(containerName);
                result.setState(TransferState.InProgress);
                result.setObjectName(objectName);
                try {
                    // The receiver is evaluated first, so getThreadPool runs for this entry before
                    // createFileTransferTask, which subclasses may depend on.
                    Future<TransferResult> future = getThreadPool(fileObject)
                            .submit(createFileTransferTask(objectName, file));
                    futures.add(future);
                    FutureTransferResults.put(future, result);
                } catch (RejectedExecutionException ree) {
                    result.setMessage(ree.getMessage());
                    result.setState(TransferState.Failed);
                    failedResults.add(result);
                    failedTransfers++;
                }
            }
            // Waiting in submission order means a slow early transfer delays events for later ones
            // that have already finished.
            for (Future<TransferResult> future : futures) {
                TransferResult result = FutureTransferResults.get(future);
                TransferEventType eventType = null;
                try {
                    // The task's own result replaces the placeholder; its state decides the
                    // bucket, and any state other than Completed or Skipped counts as failed.
                    result = future.get();
                    if (result.getState().equals(TransferState.Completed)) {
                        completedResults.add(result);
                        completedTransfers++;
                        eventType = TransferEventType.TRANSFER_COMPLETED_EVENT;
                    } else if (result.getState().equals(TransferState.Skipped)) {
                        skippedResults.add(result);
                        eventType = TransferEventType.TRANSFER_SKIPPED_EVENT;
                        skippedTransfers++;
                    } else {
                        failedResults.add(result);
                        failedTransfers++;
                        eventType = TransferEventType.TRANSFER_FAILED_EVENT;
                    }
                } catch (InterruptedException | CancellationException e) {
                    // An interrupted wait cancels this transfer and keeps the flag, so every later
                    // wait ends at once and cancels its transfer too.
                    future.cancel(true);
                    // Re-asserting the interrupt makes each remaining future.get() throw at once,
                    // so all pending transfers are cancelled in turn.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    result.setMessage(e.getMessage());
                    // Cancelled transfers go into the failed list and the failed count, not into a
                    // list of their own.
                    result.setState(TransferState.Cancelled);
                    failedResults.add(result);
                    failedTransfers++;
                    eventType = TransferEventType.TRANSFER_CANCELLED_EVENT;
                } catch (ExecutionException ee) {
                    result.setMessage(ee.getMessage());
                    result.setState(TransferState.Failed);
                    failedResults.add(result);
                    failedTransfers++;
                    eventType = TransferEventType.TRANSFER_FAILED_EVENT;
                }
                // One event per waited future, carrying the counts after this file, for example
                // completed 2 and failed 1 of total 5.
                createProgressEvent(eventType, result, null, totalTransfers,
                        completedTransfers, failedTransfers, skippedTransfers);
            }
        } finally {
            if (!directoryTransfer) {
            	// decrement request count if this is not part of directory transfer
                fileTransferManager.getRequestCount().getAndDecrement();
            }
        }

        multiFileTransferResult.setContainer(containerName);
        // Skipped files never affect the state: 1 completed, 1 skipped and 1 failed gives
        // PartiallyFailed, 2 skipped and 1 failed gives Failed, and an empty list or only skips
        // gives Completed.
        if (failedResults.size() > 0) {
            if (completedResults.size() > 0) {
                multiFileTransferResult
                        .setTransferState(MultiFileTransferState.PartiallyFailed);
            } else {
                multiFileTransferResult
                        .setTransferState(MultiFileTransferState.Failed);
            }
        } else {
            multiFileTransferResult
                    .setTransferState(MultiFileTransferState.Completed);
        }

        // Only this final event carries the aggregate result; it is sent after the request count
        // has already been lowered.
        createProgressEvent(
                TransferEventType.MULTIFILE_TRANSFER_COMPLETED_EVENT, null,
                multiFileTransferResult, totalTransfers, completedTransfers,
                failedTransfers, skippedTransfers);
        return multiFileTransferResult;
    }

    // if exceptions are thrown by application's event handler then catch them
    // and move on, so that any other events that need to be received can be received.
    private void createProgressEvent(TransferEventType eventType,
            TransferResult transferResult,
            MultiFileTransferResult multiFileTransferResult, int totalTransfers,
            int completedTransfers, int failedTransfers, int skippedTransfers) {
        // The event is built even when no listener is set.
        TransferProgressEvent event = new TransferProgressEvent(
                eventType, transferResult, multiFileTransferResult,
                totalTransfers, completedTransfers, failedTransfers,
                skippedTransfers);
        try {
            if (transferProgressListener != null) {
                transferProgressListener.progressUpdateReceived(event);
            }
        } catch(Exception e) {
        	
        }
    }

}
