package oracle.cloudstorage.ftm.model;

/**
 * Class to listen for the progress events of multi-file and directory transfers.
 *
 */
public interface TransferProgressListener {
    /**
     * Called once for each transfer event, with the event carrying its counts and results.
     */
    public void progressUpdateReceived(TransferProgressEvent event);

    /**
     * singleton no operation instance.
     *
     */
    public static final TransferProgressListener NOOP = new NoOpTransferProgressListener();

    /**
     * no operation instance.
     *
     */
    public static class NoOpTransferProgressListener implements TransferProgressListener {

        /**
         * Ignores every event. Pass NOOP instead of null when no listener is wanted.
         */
        @Override
        public void progressUpdateReceived(TransferProgressEvent event) {
            // NOP.
        }
    } // class NoOpTransferProgressListener
} // interface TransferProgressListener
