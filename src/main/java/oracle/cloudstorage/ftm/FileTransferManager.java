package oracle.cloudstorage.ftm;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.InvalidContainerName;
import oracle.cloudstorage.ftm.exception.InvalidSourceFile;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.internal.ExceptionUtils;
import oracle.cloudstorage.ftm.internal.ExtractArchiveTask;
import oracle.cloudstorage.ftm.internal.FtmConfigParams;
import oracle.cloudstorage.ftm.internal.MultiExtractArchiveFileTask;
import oracle.cloudstorage.ftm.model.ArchiveFileFormat;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadConfig;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadProgressListener;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadResult;
import oracle.cloudstorage.ftm.model.MultiArchiveFileUploadResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A FileTransferManager instance controls the upload and download
 * of data objects between local file systems and cloud storage.
 * 
 */

public class FileTransferManager extends AbstractFileTransferManager {

	static final Logger logger = LoggerFactory
			.getLogger(FileTransferManager.class);

	/**
	 * Shared instance for all callers with the same credentials. It is volatile so the unlocked
	 * check in the factory sees a fully constructed object.
	 */
	protected volatile static FileTransferManager instance = null; 
	

    /**
     * Private: instances come only from getDefaultFileTransferManager. A null config means all
     * defaults, e.g. 25 data transfer threads.
     */
    private FileTransferManager(FileTransferManagerConfig managerConfig) {
        if (managerConfig != null) {
            this.managerConfig = managerConfig;
        } else {
            this.managerConfig = new FileTransferManagerConfig();
        }
        // Create a thread pool to be used for all data transfers
        // (downloads from and uploads to Storage Cloud)
        dataTransferPool = Executors
                .newFixedThreadPool(this.managerConfig.getMaxDataTransferThreads());

        // Fixed at 10 threads. Coordinating tasks such as multi-archive uploads run here, not on
        // the data pool. With more than 10 at once, the rest queue.
        managementThreadPool = Executors.newFixedThreadPool(FtmConfigParams.FTM_DEFAULT_MANIFEST_THREADS);
    }

	/**
	 * Gets an instance of the <code>FileTransferManager</code> for the
	 * identity domain of the caller. The returned object contains a session
	 * cache of REST sessions for the supplied end user credentials.
	 * <p/>
	 * A <code>FileTransferManager</code> object allows a single
	 * instance of the class (and therefore its associated thread pool) to perform
	 * all authenticated file operations in the cloud service. To achieve
	 * authenticated file operations, a <code>FileTransferManager</code> object
	 * requires a <code>FileTransferAuth</code> parameter containing the end user
	 * credentials that are used for managing files. When it receives a file
	 * management request, the object authenticates the end user to the REST
	 * service by using the given credentials. If the user has an existing
	 * cached session, the object uses it without creating a new session.
	 * Authentication is then applied to the request and it is submitted to
	 * the REST API.
	 * <p/>
	 * The integrity of each data transfer is verified before it is sent,
	 * and a MD5 digest is computed on the client and then compared with a
	 * digest created server-side after object data are uploaded. If the digests
	 * match, upload has succeeded.
	 * <p/>
	 * For object transfers that use multiple connections (multipart transfers),
	 * maximum thread parallelism is controlled with the optional
	 * <code>TransferConfig</code> object passed to download and upload operation
	 * calls.
	 * 
	 * @param fileTransferAuth
	 *            the credentials to use for managing all the files in the
	 *            identity domain under the current user.
	 * @param managerConfig
	 *            control parameters to control upload multi-part parameters and
	 *            REST API retry parameters.
	 * @return the FileTransferManager instance for the specified credentials.
     *
	 * @throws oracle.cloudstorage.ftm.exception.ClientException if there is an error
	 *             creating the instance, for example, invalid credentials.
	 * @throws oracle.cloudstorage.ftm.exception.ServiceException if there is an error
	 *             creating the instance.
	 */
	public static FileTransferManager getDefaultFileTransferManager(
			FileTransferAuth fileTransferAuth,
			FileTransferManagerConfig managerConfig) throws ClientException, 
			ServiceException {
		// Double-checked creation. An instance that was shut down, or made for other credentials,
		// is replaced by a new one rather than reused; holders of the old one keep their own.
		// This is the same monitor EncryptedFileTransferManager locks on.
		List<String> owner = authOwnerOf(fileTransferAuth);
		FileTransferManager manager = instance;
		if ((manager == null) || manager.shutdown || !Objects.equals(owner, manager.authOwner)) {
            synchronized (FileTransferManager.class) {
                manager = instance;
                if ((null == manager) || manager.shutdown || !Objects.equals(owner, manager.authOwner)) {
                    // Runs before construction; if it throws, the instance field keeps its
                    // previous value.
                    getApiVersion();
                    manager = new FileTransferManager(managerConfig);
                    manager.authOwner = owner;
                    instance = manager;
                }
			}
		}
        // Unlike the encrypted manager, a null config leaves the existing instance's config as it
        // is. Only the first creation turns null into defaults.
        if (managerConfig != null) {
            // Identity comparison: an equal but distinct config object still replaces the current
            // one for every holder of the shared instance.
            if (manager.getFileTransferManagerConfig() != managerConfig) {
                manager.setFileTransferManagerConfig(managerConfig);
            }
        }
		// Set on every call, so the same user's latest credentials sign the instance in again.
		manager.setFileTransferAuth(fileTransferAuth);
		return manager;
	}

	/**
	 * Gets an instance of the <code>FileTransferManager</code> for the
	 * identity domain of the caller. The returned object contains a session
	 * cache of REST sessions for the supplied end user credentials.
	 * <p/>
	 * A <code>FileTransferManager</code> object allows a single
	 * instance of the class (and therefore its associated thread pool) to perform
	 * all authenticated file operations in the cloud service. To achieve
	 * authenticated file operations, a <code>FileTransferManager</code> object
	 * requires a <code>FileTransferAuth</code> parameter containing the end user
	 * credentials that are used for managing files. When it receives a file
	 * management request, the object authenticates the end user to the REST
	 * service by using the given credentials. If the user has an existing
	 * cached session, the object uses it without creating a new session.
	 * Authentication is then applied to the request and it is submitted to
	 * the REST API.
	 * <p/>
	 * The integrity of any data transfer is verified before sending it.
	 * A MD5 digest is computed on the client and then compared with a digest
	 * computed server-side after object data are uploaded. If the digests
	 * match, upload has succeeded.
	 * <p/>
	 * For transfers that use multiple connections (multipart transfers),
	 * maximum thread parallelism is controlled with the optional
	 * <code>TransferConfig</code> object passed to download and upload operation
	 * calls.
	 *
	 * @param fileTransferAuth
	 *            the credentials to use for managing all the files in the
	 *            identity domain under the current user.
	 * @return the <code>FileTransferManager</code> instance for the specified credentials.
     *
	 * @throws oracle.cloudstorage.ftm.exception.ClientException if there is an error
	 *             creating the instance, for example, invalid credentials.
	 * @throws oracle.cloudstorage.ftm.exception.ServiceException if there is an error
	 *             creating the instance.
	 */

	public static FileTransferManager getDefaultFileTransferManager(
			FileTransferAuth fileTransferAuth)
			throws ClientException, ServiceException {

		// With null, the first call creates a manager with default settings. Later calls keep
		// whatever config the instance already has.
		return getDefaultFileTransferManager(fileTransferAuth, null);

	}
	
	/**
     * Uploads the archive file to a specified container after
     * unpacking the archive file.
     * The container will be automatically created if it doesn't exist in your storage cloud service account.
     * An object prefix can be set to identify a virtual group of the objects in one container.
     *
     * <p><b>Note:</b
     * >After the entire archive file is uploaded, you should use {@link
     * TransferResult#getState()} to check that all of the files were uploaded successfully. If you do not get
     * a TransferState.Completed
     * status, you should upload the archive file again.
     * </p>
     *
     * @param containerName the name of the container. The container name must be lower case
     *                  without the following special characters or spaces:
     *                  slash, backslash, underscore, period, blank, or tab and so on.
     * @param objectPrefix the name of the object prefix. Lower case must be
     *                          used. Optional (can be <code>null</code>. The directory path to the file is not used
     *                          as a prefix value.
     * @param archiveFile an archived file object which can represent an existing local file.
     * @param archiveFileFormat the archive file format. Optional (can be <code>null</code>).
     * @return the result of archive file upload. Use
     *         {@link ArchiveFileUploadResult#getUploadStatus()} to check if the archive file upload
     *             was successful. If normal, the result will be <code>TransferState.Completed</code>.
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException  if a request fails.
     *
     */
    public ArchiveFileUploadResult uploadArchiveFile(
            final String containerName,
            final String objectPrefix,
            final File archiveFile, ArchiveFileFormat archiveFileFormat) throws
            ClientException,
            ServiceException {

        ArchiveFileUploadResult result = null;

        try {
            // The synchronous form goes through the async path, so shutdown and argument checks
            // happen in one place.
            TransferTask<ArchiveFileUploadResult> uploadTask =
                    uploadArchiveFileAsync(containerName, objectPrefix, archiveFile, archiveFileFormat);
            result = uploadTask.getResult();
        } catch (ClientException ce) {
            // A ClientException raised while obtaining the result is handed to
            // ExceptionUtils.throwRootCause rather than rethrown as is.
            ExceptionUtils.throwRootCause(ce);
        }
        return result;
    }

    /**
     * Uploads asynchronously an archive file to a specified container after
     * unpacking it.
     * The container will be automatically created if it doesn't exist in your storage cloud service account.
     * An object prefix can be set to identify a virtual group of the objects in one container.
     *
     * @param containerName  the name of the container. The container name must be lower case
     *                  without the following special characters or spaces:
     *                  slash, backslash, underscore, period, blank, or tab and so on.
     * @param objectPrefix the name of the object prefix. Lower case must be
     *                          used. Optional (can be <code>null</code>. The directory path to the file is not used
     *                          as a prefix value.
     * @param archiveFile an archived file object which can represent an existing local file.
     * @param archiveFileFormat the archive file format. Optional (can be <code>null</code>).
     * @return the {@link TransferTask} object
     *         used to manage the transfer task.
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     *
     */
    public TransferTask<ArchiveFileUploadResult> uploadArchiveFileAsync(
            final String containerName,
            final String objectPrefix,
            final File archiveFile, ArchiveFileFormat archiveFileFormat) throws
            ClientException,
            ServiceException {
        // Comes first so that calls on a shut-down manager are refused before any argument is
        // inspected.
        checkForShutdown();
        // Only null is rejected here. An empty name or one with illegal characters is not checked
        // at this point.
        if (containerName == null) {
            throw new InvalidContainerName();
        }
        if (archiveFile == null) {
            throw new InvalidSourceFile("Archive file argument is null.");
         }
        Future<ArchiveFileUploadResult> future = null;
        // The extraction task runs on the data transfer pool. A null format is passed on as null,
        // not as a string.
        future = dataTransferPool.submit(new ExtractArchiveTask(this, containerName, objectPrefix,
            archiveFile, archiveFileFormat != null ? archiveFileFormat.toString() : null, false));
        return new TransferTask<ArchiveFileUploadResult>(future);
    }

    /**
     * Uploads multiple archive files to a specified container and automatically unpacks the
     * archive files. If the container doesn't exist in the storage service account, it will be automatically created.
     *
     * @param containerName the target container name where the archive file is uploaded. Must be non-null. cannot be empty.
     * @param archiveFileUploadConfigs list of archive file upload information.
     * @return <code>MultiArchiveFileUploadResult</code> composite result for the multi-archive files upload.
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     *
     */
    public MultiArchiveFileUploadResult uploadMultipleArchiveFiles(String containerName,
                                                                   List<ArchiveFileUploadConfig> archiveFileUploadConfigs)
            throws ClientException, ServiceException {

        MultiArchiveFileUploadResult result = null;

        try {
            // No progress listener is attached for the synchronous variant.
            TransferTask<MultiArchiveFileUploadResult> transferTask = uploadMultipleArchiveFilesAsync(containerName, archiveFileUploadConfigs, null);
            result = transferTask.getResult();
        } catch (ClientException ce) {
            // A ClientException raised while obtaining the result is handed to
            // ExceptionUtils.throwRootCause rather than rethrown as is.
            ExceptionUtils.throwRootCause(ce);
        }
        return result;
    }
    /**
     * Uploads multiple archive files asynchronously to a specified container and automatically unpacks each
     * archive file. If the container doesn't exist in the storage service account, it will be automatically
     * created.
     *
     * @param containerName the target container name where the archive file is uploaded. Must be non-null. cannot be empty.
     * @param archiveFileUploadConfigs list of archive file upload information.
     * @param progressListener optional listener informing the callers of upload progress.
     * @return the <code>TransferTask</code> object containing
     * the future result, transfer state and the thread doing the task.
     *         Use <code>{@link TransferTask#waitForTransferState(TransferState s)}</code> to wait for the completion of all
     *         the individual upload tasks.
     * @throws ClientException if a parameter is invalid.
     */
    public TransferTask<MultiArchiveFileUploadResult> uploadMultipleArchiveFilesAsync(String containerName,
                                                                                      List<ArchiveFileUploadConfig> archiveFileUploadConfigs,
                                                                                      ArchiveFileUploadProgressListener progressListener)
            throws ClientException, ServiceException {
        // Unlike uploadArchiveFileAsync, no argument is checked here before the task is submitted.
        checkForShutdown();

        // Submitted to the 10-thread management pool, not the data pool, so the coordinating task
        // does not take a data transfer thread.
        Future<MultiArchiveFileUploadResult> future = managementThreadPool.submit(new MultiExtractArchiveFileTask(this,
                containerName, archiveFileUploadConfigs, progressListener, false));
        return new TransferTask<MultiArchiveFileUploadResult>(future);
    }

}
