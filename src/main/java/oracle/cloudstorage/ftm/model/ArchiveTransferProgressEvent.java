/*
 * Event handed to progress listeners, carrying the event type, a single-archive result, a
 * multi-archive result and three transfer counters. The constructor sets every field without
 * checking it, so either result may be null and the counters need not add up. No field can be
 * reassigned, but the two result objects are shared references whose setters can still change
 * them.
 */
package oracle.cloudstorage.ftm.model;

/**
 * Class to store the upload event with other details.
 *
 */
public class ArchiveTransferProgressEvent {
    private TransferEventType eventType;
    private ArchiveFileUploadResult archiveFileUploadResult;
    private MultiArchiveFileUploadResult multiArchiveFileUploadResult;
    /**
     * The counters are plain ints copied at construction, so later progress is not reflected here.
     */
    private int totalTransfers;
    private int completedTransfers;
    private int failedTransfers;

    public ArchiveTransferProgressEvent(TransferEventType eventType,
            ArchiveFileUploadResult archiveFileUploadResult,
            MultiArchiveFileUploadResult multiArchiveFileUploadResult,
            int totalTransfers,
            int completedTransfers, int failedTransfers) {
        this.eventType = eventType;
        this.archiveFileUploadResult = archiveFileUploadResult;
        this.multiArchiveFileUploadResult = multiArchiveFileUploadResult;
        this.totalTransfers = totalTransfers;
        this.completedTransfers = completedTransfers;
        this.failedTransfers = failedTransfers;
    }

    public TransferEventType getEventType() {
        return eventType;
    }

    public ArchiveFileUploadResult getArchiveFileUploadResult() {
        return archiveFileUploadResult;
    }

    public MultiArchiveFileUploadResult getMultiArchiveFileUploadResult() {
        return multiArchiveFileUploadResult;
    }

    public int getTotalTransfers() {
        return totalTransfers;
    }

    public int getCompletedTransfers() {
        return completedTransfers;
    }

    public int getFailedTransfers() {
        return failedTransfers;
    }

    @Override
    public String toString() {
        return "ArchiveTransferProgressEvent [eventType=" + eventType
            + ", archiveFileUploadResult=" + archiveFileUploadResult
            + ", multiArchiveFileUploadResult="
            + multiArchiveFileUploadResult + ", totalTransfers="
            + totalTransfers + ", completedTransfers=" + completedTransfers
            + ", failedTransfers=" + failedTransfers + "]";
    }
} // class ArchiveTransferProgressEvent
