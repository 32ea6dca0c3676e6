package oracle.cloudstorage.ftm.model;

/**
 * The type of a {@link TransferProgressEvent}.
 */
public enum TransferEventType {
    TRANSFER_PREPARING_EVENT,            // The transfer is validating its input and listing its files.
    MULTIFILE_TRANSFER_STARTED_EVENT,    // The individual transfers are being submitted.
    TRANSFER_COMPLETED_EVENT,            // One transfer completed.
    TRANSFER_FAILED_EVENT,               // One transfer failed.
    TRANSFER_CANCELLED_EVENT,            // One transfer was cancelled or interrupted.
    TRANSFER_SKIPPED_EVENT,              // One transfer was skipped.
    MULTIFILE_TRANSFER_COMPLETED_EVENT   // All individual transfers have ended.
}
