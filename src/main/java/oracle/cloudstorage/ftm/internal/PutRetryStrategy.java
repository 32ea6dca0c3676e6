/*
 * Builds the retry policy for PUT requests made by the transfer manager. It uses
 * FtmBackoffProvider delays, retries on a fixed set of HTTP statuses and two network exceptions,
 * and stops at the attempt and elapsed-time limits taken from the manager config.
 */
package oracle.cloudstorage.ftm.internal;

import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;

/**
 * This class sets different retry parameters for Put in FTM
 *
 */
public class PutRetryStrategy extends DefaultRetry {
    
    public PutRetryStrategy(final FileTransferManagerConfig managerConfig) {
        setDelayProvider(new FtmBackoffProvider());

        // Retries FORBIDDEN and TOO_MANY_REQUESTS as well as server and timeout statuses.
        retryOn(Status.GATEWAY_TIMEOUT, 
                Status.INTERNAL_SERVER_ERROR,
                Status.REQUEST_TIMEOUT,
                Status.SERVICE_UNAVAILABLE,
                Status.FORBIDDEN,
                Status.TOO_MANY_REQUESTS);

        // The configured elapsed-time limit is read as seconds.
        setMaxElapsedTime(managerConfig.getMaxRestApiRetryElapsedTime(),
        TimeUnit.SECONDS);
        setMaxAttempts(managerConfig.getMaxRestApiRetries());
        // Besides the listed statuses, failures to resolve the host and protocol errors are also
        // retried.
        retryOn(UnknownHostException.class, ProtocolException.class);
    }
}
