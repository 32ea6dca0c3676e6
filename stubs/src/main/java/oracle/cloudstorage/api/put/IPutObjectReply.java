// Stand-in for the object-storage client library: reply to an object PUT.
package oracle.cloudstorage.api.put;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.cloudstorage.api.IReply;

public interface IPutObjectReply extends IReply {

    /** Lower-case hex MD5 of the bytes sent (the ciphertext when encrypted). */
    String getMd5(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException;

    /** Bytes sent on the wire, i.e. the stored size. */
    long getNumberOfBytesStored();
}
