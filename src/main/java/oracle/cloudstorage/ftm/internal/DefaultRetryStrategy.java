/*
 * Sets up retries for REST API calls: a backoff delay provider, the HTTP statuses and network
 * exceptions that allow another attempt, and attempt and elapsed-time limits read from the manager
 * configuration.
 */
package oracle.cloudstorage.ftm.internal;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;

/**
 * DefaultRetryStrategy of the REST API timeout.
 * 
 */

public class DefaultRetryStrategy extends DefaultRetry {
	public DefaultRetryStrategy(FileTransferManagerConfig managerConfig) {

		setDelayProvider(new FtmBackoffProvider());
		retryOn(Status.UNAUTHORIZED, Status.GATEWAY_TIMEOUT,
				Status.INTERNAL_SERVER_ERROR, Status.REQUEST_TIMEOUT,
				Status.SERVICE_UNAVAILABLE, Status.TOO_MANY_REQUESTS);
		// The configured elapsed-time limit is read as a number of seconds.
		setMaxElapsedTime(managerConfig.getMaxRestApiRetryElapsedTime(),
				TimeUnit.SECONDS);
		setMaxAttempts(managerConfig.getMaxRestApiRetries());
		retryOn(UnknownHostException.class, SocketTimeoutException.class);
	}
}
