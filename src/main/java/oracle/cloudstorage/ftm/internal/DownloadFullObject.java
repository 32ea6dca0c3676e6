/*
 * Performs one GET request and streams the reply body into the target file, replacing any existing
 * file. The request uses a retry strategy built from the manager config and URI-encoded container
 * and object names. The manifest flag adds the multipart-manifest=get parameter. After writing, a
 * plain object's MD5 is compared with its unquoted ETag. Failures surface as unchecked exceptions
 * from run, and the reply is closed on every path.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.get.IGetObjectReply;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.DecryptionFailed;
import oracle.cloudstorage.ftm.exception.Md5ChecksumFailed;
import oracle.cloudstorage.ftm.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads an object with one GET into a file, or with isMultiPartManifest the manifest of a
 * static large object. A plain object's data is checked against its ETag unless it is encrypted.
 */
public class DownloadFullObject implements Runnable {

    static final Logger logger = LoggerFactory.getLogger(DownloadFullObject.class);

    private FileTransferManagerConfig managerConfig;
    private ISession session;
    private File file;
    private String containerName;
    private String objectName;
    private boolean isMultiPartManifest;

    public DownloadFullObject(FileTransferManagerConfig managerConfig, ISession session, File file,
            String containerName, String objectName, boolean isMultiPartManifest) {
        this.managerConfig = managerConfig;
        this.session = session;
        this.file = file;
        this.containerName = containerName;
        this.objectName = objectName;
        this.isMultiPartManifest = isMultiPartManifest;
    }

    @Override
    public void run() {
        // This is declared outside the try so the finally block can close it when a later step
        // throws.
        IGetObjectReply getObjectReply = null;
        try {
            if (isMultiPartManifest) {
                getObjectReply = session.get()
                        .retry(new DefaultRetryStrategy(managerConfig))
                        .param(QueryParam.multipartManifest.provide("get"))
                        .container(RestApiUtils.uriEncode(containerName))
                        .object(RestApiUtils.uriEncode(objectName)).send();
            } else {
                getObjectReply = session.get()
                        .retry(new DefaultRetryStrategy(managerConfig))
                        .container(RestApiUtils.uriEncode(containerName))
                        .object(RestApiUtils.uriEncode(objectName)).send();
            }
            logger.trace(getObjectReply.toString());
            if (!getObjectReply.isSuccessful()) {
                // A non-success status ends the task with a ServiceException that carries the
                // status code and reply message, before the file is touched.
                throw new ServiceException(getObjectReply.getStatus().getStatusCode(), null,
                        getObjectReply.getMessage());
            }

            try (InputStream in = getObjectReply.getData()) {
                // REPLACE_EXISTING overwrites a file already at the path. Without it, Files.copy
                // would throw FileAlreadyExistsException.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            // With the digest header the object is encrypted, and the ETag is the MD5 of the
            // stored cipher text.
            if (isMultiPartManifest || getObjectReply.getHeader(Header.digest.key) != null) {
                // A manifest download is written but never checked against an ETag.
                return;
            }
            String computedMd5 = Md5ChecksumUtils.getFileCheckSum(file);
            // The ETag header arrives quoted, for example "\"abc\"" becomes abc. The comparison is
            // exact, so both values must use the same hex case.
            String headerEtag = StringUtils.trimQuotes(getObjectReply.getHeader(Header.eTag));
            if (!computedMd5.equals(headerEtag)) {
                logger.warn("MD5 verification failed. Computed MD5: " + computedMd5 + ", Header eTag : " + headerEtag);
                // The mismatched file is left on disk, and the exception names the container and
                // object.
                throw new Md5ChecksumFailed(containerName, objectName);
            }
        } catch (IllegalArgumentException e) {
            // Only an IllegalArgumentException whose message contains "Unable to decrypt" becomes
            // DecryptionFailed. Any other one is rethrown unchanged.
            if (e.getMessage() != null && e.getMessage().contains("Unable to decrypt")) {
                throw new DecryptionFailed(e.getMessage());
            }
            throw e;
        } catch (RetryException | InterruptedException e) {
            // Exhausted retries and interruption are both turned into a service exception by the
            // shared helper.
            throw RestApiUtils.convertRESTApiExecExceptionToServiceEx(e);
        } catch (IOException | NoSuchAlgorithmException e) {
            // Local failures while writing the file or hashing it end up here, with the original
            // kept as cause.
            throw new ClientException("Failed to download " + containerName + "/" + objectName + ". "
                    + e.getMessage(), e);
        } finally {
            try {
                if (getObjectReply != null) {
                    getObjectReply.close();
                }
            } catch (IOException e) {
                // A close failure is only traced, so it cannot replace the result or the exception
                // already leaving run.
                logger.trace("Failed to close IGetObjectReply for " + objectName + "\n" + e.getMessage());
            }
        }
    }
}
