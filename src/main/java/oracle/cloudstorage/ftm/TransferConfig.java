package oracle.cloudstorage.ftm;

import oracle.cloudstorage.ftm.internal.FtmConfigParams;
import oracle.cloudstorage.ftm.model.TransferProgressListener;

/**
 * Specifies common parameters for data transfers that use
 * multiple connections (multipart transfers) in uploads and downloads. 
 * Applications create and configure a <code>TransferConfig</code> object
 * and pass it as a parameter when they call a transfer request.
 * <p>
 * For multipart transfers, you can use this class to configure the thread
 * count per large object transfer and a transfer progress listener.
 * By default, this class configures 10 threads for uploads and downloads.
 * </p>
 * 
 *
 */
 
public abstract class TransferConfig implements Cloneable {

	
    /**
     * Default of 10 threads when no count is given.
     */
    private int maxThreadsPerLargeObjectTransfer=FtmConfigParams.FTM_DEFAULT_MAX_THREADS_PER_LARGE_OBJECT_TRANSFER;
    /**
     * Starts as NOOP, so the getter returns non-null unless the two-argument constructor was given
     * null.
     */
    private TransferProgressListener transferProgressListener = TransferProgressListener.NOOP;
    /**
     * Constructs a new TransferConfig object with
     *    the default 10 threads per transfer.
     */
    public TransferConfig() {
    }

    /**
     * Constructs a new TransferConfig object with the given number of
     *    threads per transfer.
     *
     * @param maxThreadsPerLargeObjectTransfer configured maximum threads per
     * large object transfer. This applies to both encrypted and unencrypted downloads.
     *
     */
    public TransferConfig(int maxThreadsPerLargeObjectTransfer) {
        // Uses the setter, so values outside 1 to 200 throw IllegalArgumentException.
        setMaxThreadsPerLargeObjectTransfer(maxThreadsPerLargeObjectTransfer);
    }

    /**
     * Assigns the fields directly. The setters' 1 to 200 range check and their null-to-NOOP
     * substitution do not apply here.
     */
    public TransferConfig(int maxThreadsPerLargeObjectTransfer, TransferProgressListener transferProgressListener) {
        this.maxThreadsPerLargeObjectTransfer = maxThreadsPerLargeObjectTransfer;
        this.transferProgressListener = transferProgressListener;
    }

    /**
     * Gets the configured number of threads to use for each large object
     * transfer. Default is 10, and the value cannot be larger than 200.
     *
     * @return maxThreadsPerLargeObjectTransfer maximum threads per large object transfer
     *
     * @deprecated It is not used in this version.
     */
    @Deprecated
    public int getMaxThreadsPerLargeObjectTransfer() {
        return  maxThreadsPerLargeObjectTransfer;
    }

    /**
     * Sets the configured number of threads to use for each large object
     * transfer. The value must be between 1 and 200.
     *
     * @param maxThreadsPerLargeObjectTransfer maximum threads per large object transfer
     *
     * @deprecated It is not used in this version.
     */
    @Deprecated
    public void setMaxThreadsPerLargeObjectTransfer(int  maxThreadsPerLargeObjectTransfer) {
        // Inclusive range: 1 and 200 are accepted, while 0 and 201 throw.
        if (maxThreadsPerLargeObjectTransfer >=1 && maxThreadsPerLargeObjectTransfer <=200) {
            this.maxThreadsPerLargeObjectTransfer = maxThreadsPerLargeObjectTransfer;
        }
        else {
            throw new IllegalArgumentException("Invalid input. It must be between 1 and 200");
        }
    }

    /**
     * Gets the transfer progress listener associated to this transfer.
     * by default, a noop progress listener {@link oracle.cloudstorage.ftm.model.TransferProgressListener#NOOP} is
     * associated.
     *
     * @return progress listener associated to this transfer.
     *
     */
    public TransferProgressListener getTransferProgressListener() {
        return transferProgressListener;
    }

    /**
     * Sets the transfer progress listener associated to this transfer.
     * By default, a noop progress listener {@link oracle.cloudstorage.ftm.model.TransferProgressListener#NOOP} is
     * associated. Passing null restores the noop listener.
     *
     * @param transferProgressListener transfer progress listener.
     *
     */
    public void setTransferProgressListener(TransferProgressListener transferProgressListener) {
        // Null is replaced by NOOP, so callers can invoke the listener without a null check.
        if (transferProgressListener != null) {
            this.transferProgressListener = transferProgressListener;
        }
        else {
            this.transferProgressListener = TransferProgressListener.NOOP;
        }
    }


    /**
     * Shallow copy: the clone shares the same listener object. The class implements Cloneable, so
     * the catch branch and the null return are not reached.
     */
    @Override
    protected Object clone() {

        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
    
}
