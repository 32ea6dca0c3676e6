/*
 * Uploads an InputStream to a single object in a container, with all the work done in run(). Each
 * attempt first sends a HEAD for the object and aborts on any failure other than 404, then PUTs
 * the stream in fixed-size chunks. Attempts that fail with certain statuses, or with a
 * RetryException or TimeoutException, are repeated after a growing pause, and the shared stream is
 * rewound each time, so it must support reset. If the loop ends without success, the last
 * ClientException is thrown out of run() to whatever thread or executor runs the task.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.head.IHeadObjectReply;
import oracle.cloudstorage.api.head.IHeadRequestBuilder;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.put.IPutObjectReply;
import oracle.cloudstorage.api.put.IPutRequestBuilder;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.exception.ClientException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class uploads data in InputStream as an object in object storage 
 * 
 * 
 */
public class UploadStream implements Runnable
{
    static final Logger logger =
        LoggerFactory.getLogger(UploadStream.class);

    FileTransferManagerConfig managerConfig;
    UploadConfig uploadConfig;
    String container;
    private String objectName;
    InputStream inputStream;
    /**
     * Builds both the HEAD and the PUT requests; each request gets its own retry strategy made
     * from managerConfig.
     */
    ISession session;
    
    public UploadStream(
    		FileTransferManagerConfig managerConfig,
            ISession session,
    		UploadConfig uploadConfig,
            String container,
            String objectName,
            InputStream inputStream)
    {
    	this.managerConfig = managerConfig;
    	this.uploadConfig = uploadConfig;
    	this.container = container;
    	this.objectName = objectName;
    	this.inputStream = inputStream;
    	this.session = session;
    }

    /**
     * Upload the stream as a single object, retrying on server errors
     */
    @Override
    public void run() {
        int retryCount = 0;
        IPutObjectReply putObjectReply = null;
        IHeadObjectReply headObjectReply = null;
        // Decides whether the do/while loop runs again; each path through the body sets or clears
        // it, and the cap check at the bottom can override it.
        boolean retry = false;
        ClientException lastError = null;

        do {
            retry = false;
            try {
                if (retryCount > 0) {
                    logger.info("Retrying file upload...retry count: " + retryCount);
                    // Linear backoff: the first retry waits 5 s, the second 10 s, the third 15 s.
                    Thread.sleep(retryCount * 5000L);
                    // The failed attempt may have read part or all of the stream.
                    inputStream.reset();
                }

                // The HEAD result is only checked for failure; a 404 means the object does not
                // exist yet, and the PUT goes ahead.
                headObjectReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(RestApiUtils.uriEncode(container))
                    .object(RestApiUtils.uriEncode(objectName))
                    .send();

                if (!headObjectReply.isSuccessful()
                    && !headObjectReply.getStatus().equals(
                        Status.NOT_FOUND)) {
                    lastError = RestApiUtils
                        .convertToServiceException(headObjectReply);
                    // don't retry on failed head object request
                    retry = false;
                    // Caught by the ClientException handler below, which leaves retry false, so
                    // the loop ends and this error is thrown from run().
                    throw lastError;
                }

                putObjectReply =
                    session.put()
                        .retry(new PutRetryStrategy(managerConfig))
                        .chunk(FtmConfigParams.CHUNK_SIZE_IN_BYTES) //blockSize of 64K
                        .container(RestApiUtils.uriEncode(container))
                        .object(RestApiUtils.uriEncode(objectName))
                        .data(inputStream)
                        .send();

                logger.trace(putObjectReply.toString());

                if (putObjectReply.isSuccessful()) {
                	// Waits up to one minute for the server MD5; a TimeoutException here is
                	// handled by the retrying catch below.
                	String serverMD5 = putObjectReply.getMd5(1,TimeUnit.MINUTES);
                    logger.trace("Header   MD5: " + serverMD5);
                    logger.info("Stream upload completed successfully to " + container + "/" + objectName);
                    return; 
                }
                else { // non-successful put object reply
                    // lastError is set before the retry decision, so if retries run out this
                    // converted reply error is what run() throws; only 403, 500, 504 and 408 set
                    // retry to true.
                    lastError = RestApiUtils.convertToServiceException(putObjectReply);
                    // retry if it is a 403 or other server error.

                    if ((putObjectReply.getStatus().getStatusCode()
                            == HttpURLConnection.HTTP_FORBIDDEN)
                        || putObjectReply.getStatus()
                            .equals(Status.INTERNAL_SERVER_ERROR)
                        || putObjectReply.getStatus()
                            .equals(Status.GATEWAY_TIMEOUT)
                        || putObjectReply.getStatus().equals(
                            Status.REQUEST_TIMEOUT)) {
                        retry = true;
                        // reset the stream for next uplod
                        inputStream.reset();
                    }
                    else { // other cases, don't retry.
                        retry = false;
                    }
                }
            }
            catch (RetryException | TimeoutException e) {
                logger.trace("Exception caught for uploading " + objectName
                    + ". Upload will be retried. current retry count: "
                    + retryCount + "\n" + e.getMessage());
                retry = true;
                lastError = RestApiUtils
                    .convertRESTApiExecExceptionToServiceEx(e);
            }
            catch (ClientException ce) {
                // don't retry for these exceptions
                lastError = ce;
            }
            catch (ExecutionException | InterruptedException | IOException e) {
                // These failures, including an IOException from reset(), are wrapped in a
                // ClientException and are not retried.
                logger.error("Failure uploading file: " + objectName + "\n"
                    + e.getMessage());
                lastError = new ClientException(e);
                retry = false;
            }

            // Caps the attempts at getMaxRestApiRetries() + 1: with a maximum of 3, attempts run
            // with retryCount 0, 1, 2 and 3, and after the fourth this check stops the loop.
            if (retryCount >= managerConfig.getMaxRestApiRetries()) {
                retry = false;
            }
            retryCount++;

        } while (retry);

        // Reached only when no attempt returned; lastError holds the error from the final attempt.
        throw lastError;
    }
}
