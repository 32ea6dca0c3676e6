package oracle.cloudstorage.ftm;

/**
 * <code>MultiFileTransferState</code> is the overall state of a multi-file, directory or
 * multi-archive transfer once all of its individual transfers have ended.
 */
public enum MultiFileTransferState {
    Completed,        // No individual transfer failed.
    PartiallyFailed,  // Some transfers failed and at least one completed.
    Failed            // Some transfers failed and none completed.
}
