/*
 * Fetches one stored object as an open stream and reports it through a TransferResult when the
 * task is run as a Callable. call() marks the result InProgress, runs doValidation on the
 * container and object names, then doTransfer, which sends a retried GET and keeps the reply's
 * data stream in the inputStream field. call() then copies that field into the result and marks it
 * Completed. A restore still under way produces a RestoreInProgress result with its percentage
 * instead of an exception.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.InputStream;
import java.util.concurrent.Callable;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.get.IGetObjectReply;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.DownloadConfig;
import oracle.cloudstorage.ftm.TransferResult;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamDownloadTask implements Callable<TransferResult> {
    final static Logger logger = LoggerFactory.getLogger( StreamDownloadTask.class );

    private DownloadConfig downloadConfig;
    private String containerName;
    private String objectName;
    private AbstractFileTransferManager fileTransferManager;
    private InputStream inputStream;

    public StreamDownloadTask(AbstractFileTransferManager fileTransferManager,
                        DownloadConfig downloadConfig, String containerName, String objectName) {
        // A null config is replaced by a default one, so the field is never null.
        this.downloadConfig = downloadConfig == null ? new DownloadConfig() : downloadConfig;
        this.fileTransferManager = fileTransferManager;
        this.containerName = containerName;
        this.objectName = objectName;
    }

    public void doValidation() {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
    }

    /**
     * Fills inputStream as a side effect, so call() must run this before reading the field, which
     * stays null until the GET succeeds.
     */
    public void doTransfer() {
        ClientException lastError = null;
        IGetObjectReply getObjectReply = null;
        ISession session =  fileTransferManager.getSession();
        try {
            // Container and object names are URI-encoded before they go into the request, and the
            // retry strategy is built from the manager's config for this request.
            getObjectReply = session
                    .get()
                    .retry(new DefaultRetryStrategy(fileTransferManager.getFileTransferManagerConfig()))
                    .container(RestApiUtils.uriEncode(containerName))
                    .object(RestApiUtils.uriEncode(objectName))
                    .send();
            logger.trace(getObjectReply.toString());

            // A reply that arrives but reports failure, for example status 404, becomes a
            // ServiceException carrying the status code and the reply message.
            if (!getObjectReply.isSuccessful()) {
                throw new ServiceException(getObjectReply.getStatus().getStatusCode(), null, getObjectReply.getMessage());
            }

            // The stream is stored still open and passed to the caller through the result; this
            // task never closes it.
            inputStream = getObjectReply.getData();

        }catch(ClientException ce) {
            throw ce;
        }catch(RetryException | InterruptedException e) {
            logger.error("Exception caught downloading file: " + objectName+"\n"+e.getMessage());
            // Convert the exception to a service exception
            throw RestApiUtils.convertRESTApiExecExceptionToServiceEx(e);
        }
    }


    @Override
    public TransferResult call() throws Exception {
        TransferResult result = new TransferResult();
        result.setObjectName( objectName);
        result.setContainer( containerName);
        result.setState(TransferState.InProgress);

        try {
            // do Validation
            doValidation();

            // do stream transfer
            doTransfer();

            result.setInputStream(inputStream);
            result.setState(TransferState.Completed);

        } catch (RestoreInProgressException rpe) {
            result.setState(TransferState.RestoreInProgress);
            result.setRestoreCompletedPercentage(rpe.getCompletedPercentage());
        } catch(ClientException ce) {
            throw ce;
        }

        return result;
    }
}
