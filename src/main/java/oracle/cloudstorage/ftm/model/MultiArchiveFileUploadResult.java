package oracle.cloudstorage.ftm.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.cloudstorage.ftm.MultiFileTransferState;

/**
 * 
 * MultiArchiveFileUploadResult - A model object that encapsulates the result of multi-file archive upload.
 * In addition to the set of completed and failed transfers, multi-file archive transfer result
 * encapsulates Container information.
 *
 */
public class MultiArchiveFileUploadResult {

    /**
     * The state of the transfer
     */
    private MultiFileTransferState     state;
    
    /**
     * List of Completed Transfer Results for completed individual ArchiveFileUpload's
     */
    private List<ArchiveFileUploadResult>  completedTransferResults = new ArrayList<ArchiveFileUploadResult>();
    
    /**
     * List of Failed Transfer Results for failed individual ArchiveFileUpload's
     */
    private List<ArchiveFileUploadResult>  failedTransferResults    = new ArrayList<ArchiveFileUploadResult>();
    
    /**
     * Container information
     */
    private String container;

    /**
     * Gets the container to which this archive file transfer result pertains to.
     * 
     * @return
     */
    public String getContainer() {
        return container;
    }

    /**
     * Sets the container to which this archive transfer result pertains to. 
     * 
     * @param container
     */
    public void setContainer(String container) {
        this.container = container;
    }

    /**
     * Get the state of the transfer.
     *
     * @return The state of the transfer
     */
    public MultiFileTransferState getState() {
        return state;
    }

    
    /**
     * Sets the state of the transfer operation.
     * @param transferState
     */
    public void setState(MultiFileTransferState transferState) {
        this.state = transferState;
    }

    /**
     * Gets a list of completed transfer results for completed ArchiveFileUpload's. If the transfer is in-progress, the list represents 
     * the files for which the transfer has already completed at the time this method is called.
     * 
     */
    public List<ArchiveFileUploadResult> getCompletedTransferResults() {
        // Returns a read-only view over the internal list, not a snapshot. Because the setters
        // refill that same list, a view taken earlier shows the new contents after a later set
        // call.
        return Collections.unmodifiableList(completedTransferResults);
    }
      
    /**
     * Sets list of completed transfer results for completed ArchiveFileUpload's.  
     * 
     * @param completedTransferResults
     */
    public void setCompletedTransferResults(List<ArchiveFileUploadResult> completedTransferResults) {
        // Clears and refills the existing list rather than replacing it, so views already handed
        // out stay attached to it. The entries are copied, so later changes to the argument do not
        // reach this object. With a null argument, addAll throws NullPointerException after the
        // old entries have already been cleared.
        this.completedTransferResults.clear();
        this.completedTransferResults.addAll(completedTransferResults);
    }
    
    /**
     * Gets a list of failed transfer results for failed ArchiveFileUpload's. 
     * 
     */
    public List<ArchiveFileUploadResult> getFailedTransferResults() {
        return Collections.unmodifiableList(failedTransferResults);
    }

    /**
     * Sets a list of failed transfer results for failed ArchiveFileUpload's. 
     * 
     * @param failedTransferResults
     */
    public void setFailedTransferResults(List<ArchiveFileUploadResult> failedTransferResults) {
        // Same clear-and-refill rule as setCompletedTransferResults.
        this.failedTransferResults.clear();
        this.failedTransferResults.addAll(failedTransferResults);
    }

    @Override
    public String toString() {
        // Prints every element of both lists, so the string grows with the number of files in the
        // transfer.
        return "MultiArchiveFileUploadResult [state=" + state + ", completedTransferResults=" + completedTransferResults + 
            ", failedTransferResults=" + failedTransferResults + ", container=" + container + "]";
    }
}
