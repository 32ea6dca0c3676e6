package oracle.cloudstorage.ftm.model;

/**
 * Class to listen for changes in the upload events.
 *
 */
public interface ArchiveFileUploadProgressListener {
    /**
     * Called once for each upload event, with the event carrying its counts and results.
     */
    public void progressUpdateReceived(ArchiveTransferProgressEvent event);

    /**
     * singleton no operation instance.
     * 
     */
    public static final ArchiveFileUploadProgressListener NOOP =
        new NoOpArchiveFileUploadProgressListener();

    /**
     * no operation instance.
     * 
     */
    public static class NoOpArchiveFileUploadProgressListener
        implements
            ArchiveFileUploadProgressListener {

        /**
         * Ignores every event. Pass NOOP instead of null when no listener is wanted.
         */
        @Override
        public void progressUpdateReceived(ArchiveTransferProgressEvent event) {
            // NOP.
        }
    }// class NoOpArchiveFileUploadProgressListener
} // interface ArchiveFileUploadProgressListener
