package oracle.cloudstorage.ftm;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>MultiFileTransferResult</code> is the composite result of a multi-file, directory upload
 * or directory download: the completed, failed and skipped individual transfers, the container
 * and the overall state.
 */
public class MultiFileTransferResult {

    /** Overall state; null until the transfer has ended. */
    private MultiFileTransferState transferState;

    private String container;

    private final List<TransferResult> completedTransferResults = new ArrayList<TransferResult>();

    private final List<TransferResult> failedTransferResults = new ArrayList<TransferResult>();

    private final List<TransferResult> skippedTransferResults = new ArrayList<TransferResult>();

    public MultiFileTransferState getTransferState() {
        return transferState;
    }

    public void setTransferState(MultiFileTransferState transferState) {
        this.transferState = transferState;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    /**
     * Results of the transfers that completed. The list is live and modifiable: the transfer task
     * adds to it as results come in.
     */
    public List<TransferResult> getCompletedTransferResults() {
        return completedTransferResults;
    }

    /**
     * Results of the transfers that failed or were cancelled. Live and modifiable, as above.
     */
    public List<TransferResult> getFailedTransferResults() {
        return failedTransferResults;
    }

    /**
     * Results of the transfers that were skipped, for example because the object already
     * existed. Live and modifiable, as above.
     */
    public List<TransferResult> getSkippedTransferResults() {
        return skippedTransferResults;
    }

    @Override
    public String toString() {
        return "MultiFileTransferResult [transferState=" + transferState + ", container=" + container
            + ", completedTransferResults=" + completedTransferResults + ", failedTransferResults="
            + failedTransferResults + ", skippedTransferResults=" + skippedTransferResults + "]";
    }
}
