package oracle.cloudstorage.ftm.model;

/**
 * The status of an archive restore job. The constants are the job's "progress" values as sent by
 * the service, upper-cased.
 *
 * Not to be confused with {@link oracle.cloudstorage.ftm.ArchiveRestoreStatus}, the status of
 * the object itself.
 */
public enum RestoreJobStatus {
    INPROGRESS,  // The job is running.
    PROCESSING,  // The job is running.
    SUCCESS,     // The job finished and the object is restored.
    FAILED       // The job failed.
}
