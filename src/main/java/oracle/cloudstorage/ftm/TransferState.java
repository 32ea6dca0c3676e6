package oracle.cloudstorage.ftm;

/**
 * <code>TransferState</code> is the state of a single file or stream transfer.
 */
public enum TransferState {
    InProgress,         // The transfer is running.
    Completed,          // The transfer finished successfully.
    RestoreInProgress,  // The archived object is still being restored, so it cannot be downloaded yet.
    Skipped,            // The transfer was not done, for example because the object already exists.
    Failed,             // The transfer failed.
    Cancelled           // The transfer was cancelled or interrupted.
}
