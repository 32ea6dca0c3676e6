package oracle.cloudstorage.ftm;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import oracle.cloudstorage.ftm.exception.ClientException;

/**
 * <code>TransferTask</code> is the handle on an asynchronous transfer returned by the
 * <code>*Async</code> methods. It wraps the future result of the transfer.
 *
 * @param <T> the type of the transfer result
 */
public class TransferTask<T> {

    private final Future<T> future;

    public TransferTask(Future<T> future) {
        this.future = future;
    }

    /**
     * Waits for the transfer to end and returns its result.
     *
     * @return the transfer result.
     * @throws ClientException if the transfer threw or the wait was interrupted. The original
     *         exception is kept in the cause chain.
     */
    public T getResult() throws ClientException {
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw new ClientException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClientException(e);
        }
    }
}
