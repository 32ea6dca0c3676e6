package oracle.cloudstorage.ftm.model;

import oracle.cloudstorage.ftm.MultiFileTransferResult;
import oracle.cloudstorage.ftm.TransferResult;

/**
 * <p>
 * TransferProgressEvent is the base class for all transfer progress events.
 * Progress events are delivered by the {@code TransferListener} for a given
 * {@code MultiFileRequest} instance.
 *
 */
public class TransferProgressEvent {

    /**
     * type of event represented by this object
     */
    private TransferEventType    eventType;

    /**
     * latest {@code TransferResult} instance for a {@code BasicFileTransfer}
     */
    private TransferResult       transferResult;

    /**
     * latest {@code MultiFileTransferResult} instance for a
     * {@code BasicFileTransfer}
     */
    private MultiFileTransferResult multiFileTransferResult;

    /**
     * total number of individual transfers
     */
    private int                  totalTransfers;

    /**
     * number of transfers that have been completed so far
     */
    private int                  completedTransfers;

    /**
     * number of transfers that have been failed so far
     */
    private int                  failedTransfers;
    
    /**
     * Number of skipped transfers because of various reasons
     */
    private int skippedTransfers;

    /**
     * Values are stored exactly as given, with no cross-check of the counts against
     * totalTransfers. Either result argument may be null when no result exists yet at event time.
     * There are no setters, so once built an event is a fixed snapshot of the counts at that
     * moment.
     */
    public TransferProgressEvent(TransferEventType eventType, TransferResult transferResult,
                                 MultiFileTransferResult multiFileTransferResult, int totalTransfers,
                                 int completedTransfers, int failedTransfers, int skippedTransfers) {
        this.eventType = eventType;
        this.transferResult = transferResult;
        this.multiFileTransferResult = multiFileTransferResult;
        this.totalTransfers = totalTransfers;
        this.completedTransfers = completedTransfers;
        this.failedTransfers = failedTransfers;
        this.skippedTransfers = skippedTransfers;
    }

    /**
     * Returns the type of transfer event that occurred.
     *
     * @return type of transfer event
     */
    public TransferEventType getEventType() {
        return eventType;
    }

    /**
     * Returns a {@code TransferResult} object if any, otherwise null in case
     * there is no transfer result at the time of event generation.
     *
     * @return {@code TransferResult} object
     */
    public TransferResult getTransferResult() {
        // Null when the event was raised before any single-file result existed.
        return transferResult;
    }

    /**
     * Returns a {@code MultiFileTransferResult} object if any, otherwise null
     * in case there is no transfer result at the time of event generation.
     *
     * @return {@code MultiFileTransferResult} object
     */
    public MultiFileTransferResult getMultiFileTransferResult() {
        return multiFileTransferResult;
    }

    /**
     * Returns the total number of {@code BasicFileTransfer} instances that are
     * part of this {@code MultiFileRequest} object at the time of event
     * generation.
     *
     * @return total number of individual transfers.
     */
    public int getTotalTransfers() {
        return totalTransfers;
    }

    /**
     * Returns the number of {@code BasicFileTransfer} instances that have been
     * completed successfully at the time of event generation.
     *
     * @return number of transfers completed successfully
     */
    public int getCompletedTransfers() {
        // Counts successful transfers only. Failed and skipped transfers are held in their own
        // counters and are not included here.
        return completedTransfers;
    }

    /**
     * Returns the number of {@code BasicFileTransfer} instances that have been
     * failed at the time of event generation.
     *
     * @return number of transfers failed
     */
    public int getFailedTransfers() {
        return failedTransfers;
    }

    @Override
    public String toString() {
        // skippedTransfers has no getter, so this string is the only place where the skipped count
        // can be seen.
        return "TransferProgressEvent [eventType=" + eventType + ", transferResult=" + transferResult +
            ", multiFileTransferResult=" + multiFileTransferResult + ", totalTransfers=" + totalTransfers +
            ", completedTransfers=" + completedTransfers + ", failedTransfers=" + failedTransfers +
            ", skippedTransfers=" + skippedTransfers + "]";
    }
}
