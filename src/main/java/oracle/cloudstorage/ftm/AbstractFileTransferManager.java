/*
 * Implements the cloud storage client on top of one authenticated session and two executor pools.
 * Each transfer method checks the shutdown flag, wraps the work in a task object and submits it
 * either to the data-transfer pool or, for work that fans out (multi-segment files, multipart
 * objects, file lists, directories), to the management pool. The blocking variants call the
 * asynchronous ones and wait on the returned TransferTask, handing any ClientException to
 * ExceptionUtils.throwRootCause. Container, object, account and metadata calls validate their
 * inputs with InputValidationUtils and then delegate to RestApiUtils with the shared config and
 * session. The config must be set before setFileTransferAuth, because creating the session reads
 * it, and the session must exist before any remote call. Shutdown sets a volatile flag under a
 * lock so later submissions are rejected, then drains or cancels the pools and closes the session.
 */
package oracle.cloudstorage.ftm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.auth.IAuthReply;
import oracle.cloudstorage.api.auth.IAuthRequestBuilder;
import oracle.cloudstorage.api.auth.ReAuthOnResponseStatus;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.exception.AuthenticationFailure;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.FileTransferMangerShutdown;
import oracle.cloudstorage.ftm.exception.InvalidEncryptionKeyException;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.internal.DefaultRetryStrategy;
import oracle.cloudstorage.ftm.internal.DirectoryDownloadTask;
import oracle.cloudstorage.ftm.internal.DirectoryUploadTask;
import oracle.cloudstorage.ftm.internal.ExceptionUtils;
import oracle.cloudstorage.ftm.internal.FileDownloadTask;
import oracle.cloudstorage.ftm.internal.FileUploadTask;
import oracle.cloudstorage.ftm.internal.FtmConfigParams;
import oracle.cloudstorage.ftm.internal.FtmSession;
import oracle.cloudstorage.ftm.internal.FtmSessionBuilder;
import oracle.cloudstorage.ftm.internal.InputValidationUtils;
import oracle.cloudstorage.ftm.internal.MetadataUtils;
import oracle.cloudstorage.ftm.internal.MultiFileDownloadTask;
import oracle.cloudstorage.ftm.internal.MultiFileUploadTask;
import oracle.cloudstorage.ftm.internal.RestApiUtils;
import oracle.cloudstorage.ftm.internal.StreamDownloadTask;
import oracle.cloudstorage.ftm.internal.StreamUploadTask;
import oracle.cloudstorage.ftm.model.CloudAccount;
import oracle.cloudstorage.ftm.model.CloudContainer;
import oracle.cloudstorage.ftm.model.CloudObject;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicy;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicyRequestConfig;
import oracle.cloudstorage.ftm.model.CopyObjectRequestConfig;
import oracle.cloudstorage.ftm.model.CreateContainerRequestConfig;
import oracle.cloudstorage.ftm.model.DeleteObjectsResult;
import oracle.cloudstorage.ftm.model.ListContainersRequestConfig;
import oracle.cloudstorage.ftm.model.ListObjectsRequestConfig;
import oracle.cloudstorage.ftm.model.ObjectRestoreJob;
import oracle.cloudstorage.ftm.model.ReplicationPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a file transfer manager client used to communicate with
 * the Oracle Storage Cloud Service.
 * 
 */
public abstract class AbstractFileTransferManager implements CloudClient {

    /**
     * Static and package-private, so one logger is shared by every instance of this class and its
     * subclasses.
     */
    static final Logger logger = LoggerFactory.getLogger(AbstractFileTransferManager.class);

    /**
	 *  Count for number of requests sent to the cloud storage service.
	 */
    private AtomicInteger requestCount = new AtomicInteger(0);

    /**
     * File path to api-version.txt.
     */
    private static final String API_VERSION_FILEPATH = "oracle/cloudstorage/ftm/api-version.txt";

    /**
     * Session object to manage session related state such as identify, headers, connections, etc.
     */
    private ISession session;

    /**
     * The flag to shutdown the manager.
     */
    protected volatile boolean shutdown;

    /**
     * The user, service name, identity domain and service URL that the factory made this instance
     * for. A caller with other credentials is given an instance of its own.
     */
    protected List<String> authOwner;

    /**
     * The configuration object for the file transfer manager.
     */
    protected FileTransferManagerConfig managerConfig;
    
    /**
     * API version of the file transfer manager.
     */
    private static String apiVersion;

    /**
     * Thread pool for running actual transfer actions in parallel streams.
     */
    protected ExecutorService dataTransferPool;

    /**
     * Thread pool for running file transfer management actions such as navigating though the directory
     * structure, splitting large files into segments, etc.
     */
    protected ExecutorService managementThreadPool;
    
	/**
	 * If encryption enabled.
	 */
	protected boolean encryptionEnabled() {
		// This base class reports encryption as off; a subclass can override this method to report
		// it as on.
		return false;
	}

    /**
     * Get the thread pool so any child class that might have access to this.
     * 
     * @return Thread pool for data transfer.
     */
    public ExecutorService getThreadPool() {
        // Returns the data-transfer pool, which runs small file uploads, non-multipart downloads,
        // streams, batch deletes and forced container deletes. restoreObject and
        // getObjectRestoreJob also pass it to RestApiUtils.
        return dataTransferPool;
    }

    /**
     * Get the atomic number of requests sent to Cloud Storage service.
     * 
     * @return Atomic number of request made to the cloud storage service.
     */
    public AtomicInteger getRequestCount() {
        // Returns the live counter, not a snapshot, so any code holding it can change it. Shutdown
        // polls this same object and waits until it reads zero.
        return requestCount;
    }

    /**
     * Get the thread pool so any child class that might have access to this.
     * 
     * @return Thread pool for management operations.
     */
    public ExecutorService getManagementThreadPool() {
        // Returns the management pool, which runs multi-segment uploads, multipart downloads,
        // multi-file and directory transfers, and object copies.
        return managementThreadPool;
    }

    /**
     * Get the session object used to exchange data with Cloud Storage service
     * @return  Returns the session object associated with this file transfer manager client.
     */
    public ISession getSession() {
        // Null until setFileTransferAuth has completed successfully. Every RestApiUtils call below
        // is passed this field as it reads at call time.
        return session;
    }

    /**
     * Gets the FileTransferManagerConfig instance associated with this
     * FileTransferManager client.
     * 
     * @return FileTransferManagerConfig The FileTransferManagerConfig instance
     *         that was either set by a successful call to the
     *         setFileTransferManagerConfig method or the default if none was
     *         set. May return null if the FileTransferManager client has not
     *         been initialized.
     */
    public FileTransferManagerConfig getFileTransferManagerConfig() {
        return managerConfig;
    }

    /**
     * Sets the FileTransferManagerConfig instance associated with this
     * FileTransferManager client. This member variable will allow
     * FileTransferManager to access to FileTransferManagerConfig settings
     * within retry calls.
     * 
     * @param managerConfig
     *            The FileTransferManagerConfig containing settings for this
     *            FileTransferManager client.
     */
    public void setFileTransferManagerConfig(FileTransferManagerConfig managerConfig) {
        // Only swaps the reference. A session already created was built from the previous config
        // object, and this call does not rebuild it, so call it before setFileTransferAuth.
        this.managerConfig = managerConfig;
    }

    /**
     * Authenticates with the given credentials and keeps the resulting session.
     */
    public void setFileTransferAuth(FileTransferAuth fileTransferAuth) throws ClientException, ServiceException {
        // The field is assigned only after createSession returns, so a failed authentication
        // leaves the previous session value in place.
        session = createSession(fileTransferAuth);
    }

    /**
     * Blocking form of uploadAsync: it submits the task, then waits on TransferTask.getResult. A
     * ClientException from either step goes to ExceptionUtils.throwRootCause, and null is returned
     * only if that call returns without throwing.
     */
    public TransferResult upload(UploadConfig uploadConfig, String containerName,
            String objectName, File file) throws ClientException, ServiceException {
        TransferResult result = null;

        try {
        	TransferTask<TransferResult> uploadTask = uploadAsync(uploadConfig, containerName,
                    objectName, file);
        	result = uploadTask.getResult();
        } catch (ClientException ce) {
            ExceptionUtils.throwRootCause(ce);
        }
        return result;
    }

    /**
     * Chooses the pool by file size before submitting. Neither the container name nor the file's
     * existence is checked here. A file that does not exist reports a length of zero through
     * File.length, so its task goes to the data pool.
     */
    public TransferTask<TransferResult> uploadAsync(UploadConfig uploadConfig, String containerName,
			String objectName, File file) throws ClientException, ServiceException {
		// Rejects the call with FileTransferMangerShutdown once shutdown or shutdownNow has set
		// the flag, before any task is built.
		checkForShutdown();
		
		String object = objectName;
		// A null or empty object name falls back to the file's own name; for example
		// /tmp/data/report.csv is stored as report.csv. The resolved name is what the task
		// receives.
		if (objectName == null || objectName.isEmpty()) {
			object = file.getName();
		}

		Future<TransferResult> future = null;

		// A null upload config uses FtmConfigParams.DEFAULT_SEGMENT_SIZE; otherwise the config's
		// segment size sets the split point.
		long segmentSize = uploadConfig == null
				? FtmConfigParams.DEFAULT_SEGMENT_SIZE
				: uploadConfig.getSegmentSize();

		// The test is strictly greater than. With a segment size of 10 bytes, a 10-byte file goes
		// to the data pool and an 11-byte file goes to the management pool.
		if (file.length() > segmentSize) {

			// Files larger than one segment are run on the management pool.
			future = managementThreadPool.submit(new FileUploadTask(this, uploadConfig, containerName,
					object, file, false));
		} else {
			future = dataTransferPool.submit(new FileUploadTask(this, uploadConfig, containerName,
					object, file, false));
		}

		// Returns at once; the caller waits or polls through the TransferTask that wraps the
		// pool's Future.
		return new TransferTask<TransferResult>(future);
	}

	/**
	 * Blocks on the Future directly rather than through TransferTask, and always runs on the data
	 * pool. An exception thrown inside the task arrives wrapped in ExecutionException and is
	 * rewrapped as ClientException. The ClientException catch covers exceptions raised directly
	 * inside the try block.
	 */
	public TransferResult uploadStream(UploadConfig uploadConfig, String containerName,
			String objectName, InputStream inputstream) throws ClientException, ServiceException {
		checkForShutdown();
		

        TransferResult result = null;

        try {
			Future<TransferResult> future = dataTransferPool.submit(new StreamUploadTask(this, uploadConfig,
					containerName, objectName, inputstream));
    		result = future.get();
		} catch (ClientException ce) {
            ExceptionUtils.throwRootCause(ce);
		} catch (ExecutionException | InterruptedException e) {
			throw new ClientException(e);
		}
        return result;
	}

    /**
     * Works like uploadStream, but the segment size is given explicitly and passed to the task.
     * The wait goes through TransferTask.getResult, which leaves unwrapping of the task's failure
     * to TransferTask. The task runs on the data pool whatever the segment size.
     */
    public TransferResult uploadSegmentedStream(UploadConfig uploadConfig, String containerName,
			String objectName, long segmentSize, InputStream inputstream) throws ClientException, ServiceException {
		checkForShutdown();
		
        TransferResult result = null;

        try {
			Future<TransferResult> future = dataTransferPool.submit(new StreamUploadTask(this, uploadConfig,
					containerName, objectName, segmentSize, inputstream));
    		result = new TransferTask<TransferResult>(future).getResult();
    		
		} catch (ClientException ce) {
            ExceptionUtils.throwRootCause(ce);
		}
        return result;
	}

    /**
     * Blocks until the StreamDownloadTask finishes and returns its result, handling exceptions the
     * same way as uploadStream. The method declares no checked exceptions, so the ClientException
     * it throws is unchecked.
     */
    public TransferResult downloadStream(DownloadConfig downloadConfig, String containerName,
			String objectName) {
        TransferResult result = null;

		// The shutdown check runs before the try block, so FileTransferMangerShutdown propagates
		// unchanged rather than through throwRootCause.
		checkForShutdown();
		try {
			Future<TransferResult> future = dataTransferPool.submit(
					new StreamDownloadTask(this, downloadConfig, containerName, objectName));
			result = future.get();
		} catch (ClientException ce) {
           ExceptionUtils.throwRootCause(ce);
		} catch (ExecutionException | InterruptedException e) {
			throw new ClientException(e);
		}

		return result;
	}

    /**
     * Blocking form of uploadMultipleFilesAsync, with the same error path as upload.
     */
    public MultiFileTransferResult uploadMultipleFiles(UploadConfig uploadConfig, String containerName,
			List<FileObjectTransferConfig> fileObjectTransferConfigs) throws ClientException, ServiceException {
		MultiFileTransferResult result = null;
    	try {
    		TransferTask<MultiFileTransferResult> transferTask = 
    				uploadMultipleFilesAsync(uploadConfig, containerName, fileObjectTransferConfigs);
    	
    		result = transferTask.getResult();
    	} catch (ClientException ce) {
    		ExceptionUtils.throwRootCause(ce);
    	}
		return result;
	}

	/**
	 * The whole list becomes a single MultiFileUploadTask on the management pool; how its files
	 * reach the data pool is decided inside that task.
	 */
	public TransferTask<MultiFileTransferResult> uploadMultipleFilesAsync(UploadConfig uploadConfig,
			String containerName, List<FileObjectTransferConfig> fileObjectTransferConfigs)
			throws ClientException, ServiceException {
		checkForShutdown();

		Future<MultiFileTransferResult> future = managementThreadPool.submit(
				new MultiFileUploadTask(this, uploadConfig, containerName, fileObjectTransferConfigs, false));
		return new TransferTask<MultiFileTransferResult>(future);
	}

	/**
	 * Blocking form of uploadDirectoryAsync, with the same error path as upload.
	 */
	public MultiFileTransferResult uploadDirectory(UploadConfig uploadConfig, String containerName,
			String objectPrefix, File directory, boolean includeSubdirectories) throws ClientException, ServiceException {
		MultiFileTransferResult result = null;
    	try {
    		TransferTask<MultiFileTransferResult> transferTask = 
    				uploadDirectoryAsync(uploadConfig, containerName, objectPrefix, directory, includeSubdirectories);
    	
    		result = transferTask.getResult();
    	} catch (ClientException ce) {
    		ExceptionUtils.throwRootCause(ce);
    	}
		return result;
	}

    /**
     * Passes objectPrefix and includeSubdirectories unchanged to a single DirectoryUploadTask on
     * the management pool.
     */
    public TransferTask<MultiFileTransferResult> uploadDirectoryAsync(UploadConfig uploadConfig, String containerName,
			String objectPrefix, File directory, boolean includeSubdirectories) throws ClientException, ServiceException {
		checkForShutdown();

		Future<MultiFileTransferResult> future = managementThreadPool.submit(
				new DirectoryUploadTask(this, uploadConfig, containerName, objectPrefix, directory, includeSubdirectories));
		return new TransferTask<MultiFileTransferResult>(future);
	}

	/**
	 * Blocking form of downloadAsync. The header lookup inside downloadAsync also runs in this try
	 * block, so a ClientException from that lookup takes the same throwRootCause path.
	 */
	public TransferResult download(DownloadConfig downloadConfig, String containerName,
			String objectName, File file) throws ClientException, ServiceException {
        TransferResult result = null;

        try {
        	TransferTask<TransferResult> downloadTask = downloadAsync(downloadConfig, containerName,
                    objectName, file);
        	result = downloadTask.getResult();
        } catch (ClientException ce) {
            ExceptionUtils.throwRootCause(ce);
        }
        return result;
	}

    /**
     * Unlike the upload side, this method makes a remote call on the caller's thread before
     * anything is submitted. A failure of that header lookup therefore surfaces from this method,
     * not from the returned task.
     */
    public TransferTask<TransferResult> downloadAsync(DownloadConfig downloadConfig, String containerName,
			String objectName, File file) throws ClientException, ServiceException {
		checkForShutdown();

		Future<TransferResult> future = null;

		// Ask the cloud storage service whether the object is stored in
		// multi-part.
		// If it is multi-part, then we want to use a different thread pool.
		Map<String, String> objHeaders = RestApiUtils.getObjectHeadersWithMultipartManifest(managerConfig, session,
				containerName, objectName);

		// For the static large object header, only the value True in any letter case counts.
		// "true" or "TRUE" marks the object as multipart, while "False" or an absent header does
		// not.
		String staticLargeObject = objHeaders.get("x-static-large-object");
		String manifest = objHeaders.get(Header.dynamicLargeObjectManifest);

		// Either test alone is enough. A dynamic manifest header with at least one character, for
		// example segments/report, marks the object as multipart even when the static header is
		// absent, while an empty manifest value does not.
		boolean isMultipart = false;

		if (staticLargeObject != null && staticLargeObject.equalsIgnoreCase("True")) {
			isMultipart = true;
		} else if (manifest != null && manifest.length() >= 1) {
			isMultipart = true;
		}

		// Multipart objects go to the management pool and all others to the data pool. Both kinds
		// of task receive the same header map fetched above.
		if (isMultipart) {
			future = managementThreadPool.submit(new FileDownloadTask(this, downloadConfig, containerName,
					objectName, file, false, objHeaders));
		} else {
			future = dataTransferPool.submit(new FileDownloadTask(this, downloadConfig, containerName,
					objectName, file, false, objHeaders));
		}

		return new TransferTask<TransferResult>(future);
	}

	/**
	 * Blocking form of downloadMultipleFilesAsync, with the same error path as download.
	 */
	public MultiFileTransferResult downloadMultipleFiles(DownloadConfig downloadConfig, String containerName,
			List<FileObjectTransferConfig> fileObjectTransferConfigs) throws ClientException, ServiceException {
		MultiFileTransferResult result = null;
    	try {
    		TransferTask<MultiFileTransferResult> transferTask = 
    				downloadMultipleFilesAsync(downloadConfig, containerName, fileObjectTransferConfigs);
    	
    		result = transferTask.getResult();
    	} catch (ClientException ce) {
    		ExceptionUtils.throwRootCause(ce);
    	}
		return result;
	}

	/**
	 * The whole list becomes a single MultiFileDownloadTask on the management pool.
	 */
	public TransferTask<MultiFileTransferResult> downloadMultipleFilesAsync(DownloadConfig downloadConfig,
			String containerName, List<FileObjectTransferConfig> fileObjectTransferConfigs)
			throws ClientException, ServiceException {
		checkForShutdown();

		Future<MultiFileTransferResult> future = managementThreadPool.submit(new MultiFileDownloadTask(this,
				downloadConfig, containerName, fileObjectTransferConfigs, false));
		return new TransferTask<MultiFileTransferResult>(future);
	}

	/**
	 * Blocking form of downloadDirectoryAsync, with the same error path as download.
	 */
	public MultiFileTransferResult downloadDirectory(DownloadConfig downloadConfig, String containerName,
			String objectPrefix, File destinationDirectory) throws ClientException, ServiceException {
		MultiFileTransferResult result = null;
    	try {
    		TransferTask<MultiFileTransferResult> transferTask = 
    				downloadDirectoryAsync(downloadConfig, containerName, objectPrefix, destinationDirectory);
    	
    		result = transferTask.getResult();
    	} catch (ClientException ce) {
    		ExceptionUtils.throwRootCause(ce);
    	}
		return result;
	}

	/**
	 * Passes objectPrefix and destinationDirectory unchanged to a single DirectoryDownloadTask on
	 * the management pool.
	 */
	public TransferTask<MultiFileTransferResult> downloadDirectoryAsync(DownloadConfig downloadConfig, String containerName,
			String objectPrefix, File destinationDirectory) throws ClientException, ServiceException {
		checkForShutdown();

		Future<MultiFileTransferResult> future = managementThreadPool.submit(
				new DirectoryDownloadTask(this, downloadConfig, containerName, objectPrefix, destinationDirectory, false));
		return new TransferTask<MultiFileTransferResult>(future);
	}


    /**
     * Graceful shutdown: sets the flag, waits for the request count to reach zero, stops both
     * pools, then closes the session. Only the caller that sets the flag does this work. A
     * concurrent or later caller returns at once, possibly before the first caller has finished,
     * so a return from here does not by itself mean the pools have stopped.
     */
    public void shutdown() {

        // The unlocked read of the volatile flag is a fast path. The check is repeated under the
        // lock because two callers can both see false here.
        if (!shutdown) {

            // only let one shutdown request to proceed.
            synchronized (this) {

                // A caller that lost the race for the lock returns here without waiting for the
                // winning caller to finish.
                if (shutdown) {
                    // already shutdown in progress.
                    return;
                }

                // first flag as shutdown -- so no new tasks are accepted.
                logger.info("Shutdown started for FileTransferManager ...");
                shutdown = true;
            }

            // wait for requests still in progress to complete.
            waitForAllRequestsToComplete();

            // initiate shutdown of both pools.
            dataTransferPool.shutdown();
            // Both pools stop accepting tasks but still run what is already queued, including
            // tasks submitted before the flag was set.
            managementThreadPool.shutdown();

            // wait for pending tasks to complete.
            try {
                // Each wait allows up to one day and the two run one after the other, so the worst
                // case is about two days. An interrupt during either wait skips any remaining
                // wait, is printed, and the session is then closed.
                dataTransferPool.awaitTermination(1, TimeUnit.DAYS);
                managementThreadPool.awaitTermination(1, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // once completed - close the session
            if (session != null)
                session.close();

            logger.info("Shutdown completed for FileTransferManager.");
        }
    }

    /**
     * Forceful variant. After setting the same flag, it calls shutdownNow on both pools, which
     * interrupts running tasks and removes queued ones. Because it shares the flag with shutdown,
     * calling it after a graceful shutdown has begun does nothing and cannot cut that shutdown
     * short.
     */
    public void shutdownNow() {
        if (!shutdown) {

            // only let one shutdown request to proceed.
            synchronized (this) {

                if (shutdown) {
                    // already shutdown in progress.
                    return;
                }

                // first flag as shutdown -- so no new tasks are accepted.
                shutdown = true;

                logger.info("Shutdown started for FileTransferManager ...");
            }

            // cancel all tasks.
            dataTransferPool.shutdownNow();
            managementThreadPool.shutdownNow();

            // Nothing here waits for the request count or for the pools to terminate, so the
            // session is closed while interrupted tasks may still be running.
            if (session != null)
                session.close();

            logger.info("Shutdown completed for FileTransferManager.");
        }

    }

    /**
     * The part of the credentials that tells whose session an instance holds, null for none.
     */
    protected static List<String> authOwnerOf(FileTransferAuth fileTransferAuth) {
        // Arrays.asList gives a fixed-size list of four entries in the order user, service name,
        // identity domain, service URL. List.equals compares them in order, so two credentials
        // that differ only in password give equal owners. Null credential fields stay as null
        // entries.
        return fileTransferAuth == null ? null : Arrays.asList(fileTransferAuth.getUser(),
                fileTransferAuth.getServiceName(), fileTransferAuth.getIdentityDomain(),
                fileTransferAuth.getServiceUrl());
    }

    /**
     * Each call builds a new FtmSession from the current managerConfig, so that field must be set
     * first. Because this method is protected and non-final, a subclass can supply its own
     * session.
     */
    protected ISession initSession() {
        return new FtmSessionBuilder(new FtmSession(managerConfig)).session();
    }

    /**
     * Create a new authentication request.
     * 
     * @param session			Session used to send the request.
     * @param fileTransferAuth	File transfer account authentication details.
     * @param managerConfig		File transfer manager configuration.
     * @return auth request
     */
	protected static IAuthRequestBuilder.Auth createAuthRequest(ISession session, FileTransferAuth fileTransferAuth,
			FileTransferManagerConfig managerConfig) {
		// fileTransferAuth must be non-null, since its getters are called unconditionally. Both
		// branches share the retry strategy, the keep-alive keyed to UNAUTHORIZED, the URL and the
		// password; they differ only in how the user is identified.
		IAuthRequestBuilder.Auth auth = null;

		// If either the service name or the identity domain is null or empty, only the plain user
		// name is sent. Both must be non-empty for the three-part form; for example, service name
		// svc with an empty identity domain takes the plain-user branch.
		if (fileTransferAuth.getServiceName() == null || fileTransferAuth.getServiceName().isEmpty()
				|| fileTransferAuth.getIdentityDomain() == null || fileTransferAuth.getIdentityDomain().isEmpty()) {
			auth = session.auth()
					.retry(new DefaultRetryStrategy(managerConfig))
					.keepAlive(new ReAuthOnResponseStatus(Status.UNAUTHORIZED))
					.url(fileTransferAuth.getServiceUrl())
					.user(fileTransferAuth.getUser())
					.password(new String(fileTransferAuth.getAuthPassword()));
		} else {
			auth = session.auth()
					.retry(new DefaultRetryStrategy(managerConfig))
					.keepAlive(new ReAuthOnResponseStatus(Status.UNAUTHORIZED))
					.url(fileTransferAuth.getServiceUrl())
					.user(fileTransferAuth.getServiceName(), fileTransferAuth.getIdentityDomain(),
							fileTransferAuth.getUser())
					.password(new String(fileTransferAuth.getAuthPassword()));
		}

		// The builder is returned without being sent; createSession calls send on it.
		return auth;
	}

	/**
	 * Authenticate with the Cloud Storage service API to get session.
	 * 
	 * @param fileTransferAuth The FileTransferAuth object containing credential information.
     * @return session
	 * 
	 * @throws ClientException  
	 *             If an error occurred during a file transfer operation and/or an error occurred while accessing the cloud 
	 *             storage service. 
	 * @throws ServiceException
	 *             If the service failed to process the request due to a service error.
	 */
	private ISession createSession(FileTransferAuth fileTransferAuth) throws ClientException, AuthenticationFailure {
		// Each call builds a fresh session from managerConfig. On every failure path that session
		// is closed before the exception leaves.
		IAuthReply authReply = null;
		// This local variable shadows the session field. The field is set only by
		// setFileTransferAuth, from this method's return value.
		ISession session = null;

		try {
			// A new session is created on every call, so a failed attempt never touches a session
			// already in use.
			session = initSession();
			authReply = createAuthRequest(session, fileTransferAuth, managerConfig).send();
			logger.trace(authReply.toString());

			// If the reply is not successful, the session is closed first. An UNAUTHORIZED status
			// then becomes AuthenticationFailure, and any other status becomes the
			// ServiceException built from the reply.
			if (!authReply.isSuccessful()) {
				session.close();
				// The return value is discarded; the call only loads the version, which is logged
				// the first time it is read.
				AbstractFileTransferManager.getApiVersion();
				logger.trace(authReply.getContext().buildDetailedMessage());

				if (authReply.getStatus().equals(Status.UNAUTHORIZED)) {
					logger.error("Authentication Failure! - verify your account information." + 
					        ExceptionUtils.getTransDetails(authReply.getContext().buildDetailedMessage()));
					throw new AuthenticationFailure();
				} else {
     			    ServiceException se = RestApiUtils.convertToServiceException(authReply);
    			    logger.error(se.toStringForLogging());

    			    throw se; 
				}

			}

		} catch (RetryException | InterruptedException e) {
			// RetryException and InterruptedException are handed to
			// RestApiUtils.processRESTApiExecException once the session is closed.
			if (session != null) {
				session.close();
			}
			RestApiUtils.processRESTApiExecException(e);
		} catch (ServiceException | AuthenticationFailure e) {
		    // Failures thrown by the status checks above land here and are rethrown unchanged
		    // after the close.
		    if (session != null) {
		        session.close();
		    }
		    throw e;
		} catch (IllegalArgumentException iae) {
			if (session != null) {
				session.close();
			}
			// An IllegalArgumentException whose message contains "expected RSA" becomes
			// InvalidEncryptionKeyException with the same message. Any other, including one with a
			// null message, is rethrown unchanged.
			if (iae.getMessage() != null && iae.getMessage().contains("expected RSA")) {
				throw new InvalidEncryptionKeyException(iae.getMessage());
			}  else {
				throw iae;
			}
        } catch (Exception e) {
            // Any other exception, checked or not, is wrapped in a ClientException whose message
            // ends with the root cause's message.
            if (session != null) {
                session.close();
            }
            logger.trace(e.toString());
	        throw new ClientException("Failed to create an API session with cloud storage service. " + ExceptionUtils.getRootCauseMessage(e),
                        e);
        }

		// On a successful reply, the newly authenticated session is returned for the caller to
		// store.
		return session;
	}

    /**
     * Get the API version of the file transfer manager SDK. 
     * @return API version of this manager.
     */
    public static String getApiVersion() {

        // The version is read once and cached for all instances. The second null check inside the
        // lock stops two racing callers from both loading it. If loading fails the field stays
        // null, so a later call tries again.
        if (apiVersion == null) {
            // Locks on FileTransferManager's class object, not on this class's.
            synchronized (FileTransferManager.class) {

                if (apiVersion == null) {

                    StringBuilder ver = new StringBuilder();

                    Properties prop = new Properties();
                    ClassLoader cl = FileTransferManager.class.getClassLoader();

                    // The resource is found through FileTransferManager's class loader, and the
                    // try-with-resources closes the stream.
                    try (InputStream input = cl.getResourceAsStream(API_VERSION_FILEPATH);) {

                        // load a properties file
                        prop.load(input);
                        String major = prop.getProperty("major");
                        String minor = prop.getProperty("minor");
                        String release = prop.getProperty("release");
                        String build = prop.getProperty("build");
                        String timestamp = prop.getProperty("timestamp");

                        // Only major.minor.release is cached; for example, major 2, minor 1 and
                        // release 4 give "2.1.4". Build and timestamp are appended afterwards and
                        // appear only in the log line, as in "2.1.4 Build#37". A missing key shows
                        // as the text null, as in "2.null.4".
                        ver.append(major + "." + minor + "." + release);
                        apiVersion = ver.toString();

                        if (build != null)
                            ver.append(" Build#" + build);
                        if (timestamp != null)
                            ver.append(" TS:" + timestamp);

                        logger.info("File Transfer Manager API version: " + ver.toString());

                    } catch (IOException ex) {
                        // An IOException leaves apiVersion null, and its message is logged only at
                        // trace level.
                        logger.trace(ex.getMessage());
                        logger.info("Unable to get API version.");
                    }
                }
            }
        }

        return apiVersion;
    }

	/**
	 * Called by the garbage collector. shutdownNow does nothing if the flag is already set, so an
	 * explicit shutdown done earlier is not repeated.
	 */
	@Override
	protected void finalize() throws Throwable {
		// finally close the session & session pool, always.            
		this.shutdownNow();
	}

	/**
	 * Check if the shutdown for the file transfer manager has been initiated. 
	 * @throws FileTransferMangerShutdown If the shutdown for the file transfer manager has been initiated.
	 */
    protected void checkForShutdown() throws FileTransferMangerShutdown {

        // Reads the volatile flag without locking. Every transfer method calls this before
        // submitting work; the container, object and metadata calls below do not.
        if (shutdown) {
            throw new FileTransferMangerShutdown();
        }
    }
	
    /**
     * Waits for all file transfer actions that are still in progress to complete.
     */
    private void waitForAllRequestsToComplete() {

        // poll the request count until no requests are outstanding.
        while (requestCount.intValue() != 0) {
            // some requests in progress. wait.
            try {
                // Polls once a second with no upper bound, so shutdown blocks for as long as the
                // count stays non-zero. An interrupt is printed and the loop keeps polling.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

	/**
	 * Both names are validated before any request is made, the same order used by the object
	 * methods below.
	 */
	@Override
	public boolean objectExists(String containerName, String objectName)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
        return RestApiUtils.objectExists(managerConfig, session, containerName, objectName);
	}

	/**
	 * Passes null for the four trailing arguments; createSSEEnabledContainer makes the same call
	 * with BASE_ENCRYPTION in the first of those slots.
	 */
	@Override
	public CloudContainer createContainer(String containerName, CloudStorageClass cloudStorageClass)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		return RestApiUtils.createContainer(managerConfig, session, containerName, cloudStorageClass, null, null, null, null);
	}

	@Override
	public CloudObject getObject(String containerName, String objectName)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
		return RestApiUtils.getObject(managerConfig, session, containerName, objectName);
	}

	@Override
	public boolean containerExists(String containerName) throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        return RestApiUtils.containerExists(managerConfig, session, containerName);
	}

	/**
	 * Takes no input, so nothing is validated before the request.
	 */
	@Override
	public List<String> listContainers() throws ClientException, ServiceException {
		return RestApiUtils.listContainers(managerConfig, session);
	}

	@Override
	public List<String> listContainers(
			ListContainersRequestConfig listContainersRequestConfig)
			throws ClientException, ServiceException {
        InputValidationUtils.validateListContainersRequestConfig(listContainersRequestConfig);
		return RestApiUtils.listContainers(managerConfig, session, listContainersRequestConfig);
	}

	@Override
	public void deleteContainer(String containerName) throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		RestApiUtils.deleteContainer(managerConfig, session, containerName);
	}

	@Override
	public CloudContainer getContainer(String containerName) throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		return RestApiUtils.getContainer(managerConfig, session, containerName);
	}

	@Override
	public void deleteObject(String containerName, String objectName)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
		RestApiUtils.deleteObject(managerConfig, session, containerName, objectName, true, false);
	}

	/**
	 * Like getObjectRestoreJob, this passes the data-transfer pool to RestApiUtils along with the
	 * names.
	 */
	@Override
	public ObjectRestoreJob restoreObject(String containerName, String objectName)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
		return RestApiUtils.restoreObject(managerConfig, session, getThreadPool(), containerName, objectName);
	}

	/**
	 * Passes a null request config, which is the same call the two-argument form makes when given
	 * null.
	 */
	@Override
	public List<String> listObjects(String containerName)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		return RestApiUtils.listObjects(managerConfig, session, containerName, null);
	}

	@Override
	public List<String> listObjects(String containerName, ListObjectsRequestConfig listObjectsRequestConfig)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		return RestApiUtils.listObjects(managerConfig, session, containerName, listObjectsRequestConfig);
	}

	@Override
	public CloudAccount getAccount() throws ClientException, ServiceException {
		return RestApiUtils.getAccount(managerConfig, session);
	}

	@Override
	public ObjectRestoreJob getObjectRestoreJob(String containerName, String objectName)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
		return RestApiUtils.getObjectRestoreJob(managerConfig, session, getThreadPool(), containerName, objectName);
	}

	/**
	 * Only the container name is validated here; the list of object names goes to RestApiUtils as
	 * given, together with the data-transfer pool.
	 */
	@Override
	public DeleteObjectsResult deleteObjects(String containerName, List<String> objectNames) 
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		return RestApiUtils.deleteObjects(managerConfig, session, containerName, objectNames, dataTransferPool, false);		
	}

	@Override
	public CloudContainer createSSEEnabledContainer(String containerName, CloudStorageClass cloudStorageClass) throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		return RestApiUtils.createContainer(managerConfig, session, containerName, cloudStorageClass, "BASE_ENCRYPTION", null, null, null);
	}

	/**
	 * Runs with the data-transfer pool, as deleteObjects does.
	 */
	@Override
	public void forceDeleteContainer(String containerName)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		RestApiUtils.forceDeleteContainer(managerConfig, session, containerName, dataTransferPool);
	}
	
	/**
	 * Validation runs on the caller's maps, while RestApiUtils receives what cloneMetadata returns
	 * for each. The three update methods below follow the same pattern.
	 */
	@Override
	public void setObjectMetadata(String containerName, String objectName , 
										  Map<String, String> customMetadata, Map<String, String> systemMetadata)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
        InputValidationUtils.validateObjectMetadataInput(customMetadata, systemMetadata);
        RestApiUtils.setObjectMetadata(managerConfig, session, containerName, objectName, MetadataUtils.cloneMetadata(customMetadata), MetadataUtils.cloneMetadata(systemMetadata));		
	}

	@Override
	public void updateObjectMetadata(String containerName, String objectName, 
			Map<String, String> customMetadata, Map<String, String> systemMetadata)
					throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
        InputValidationUtils.validateObjectMetadataInput(customMetadata, systemMetadata);
	    RestApiUtils.updateObjectMetadata(managerConfig, session, containerName, objectName, MetadataUtils.cloneMetadata(customMetadata), MetadataUtils.cloneMetadata(systemMetadata));
	}

	@Override
	public void updateContainerMetadata(String containerName, 
			Map<String, String> customMetadata, Map<String, String> systemMetadata)
					throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectMetadataInput(customMetadata, systemMetadata);
		RestApiUtils.updateContainerMetadata(managerConfig, session, containerName, MetadataUtils.cloneMetadata(customMetadata), MetadataUtils.cloneMetadata(systemMetadata));
	}

	@Override
	public void updateAccountMetadata(
			Map<String, String> customMetadata, Map<String, String> systemMetadata)
			throws ClientException, ServiceException {
        InputValidationUtils.validateObjectMetadataInput(customMetadata, systemMetadata);
		RestApiUtils.updateAccountMetadata(managerConfig, session, MetadataUtils.cloneMetadata(customMetadata), MetadataUtils.cloneMetadata(systemMetadata));
	}

	/**
	 * A null config is replaced by a default CopyObjectRequestConfig, and a given one is used only
	 * through its clone, so the object validated and sent is the clone.
	 */
	@Override
	public CloudObject copyObject(String sourceContainerName, String sourceObjectName, String targetContainerName,
			String targetObjectName, CopyObjectRequestConfig copyObjectRequestConfig)
					throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(sourceContainerName);
        InputValidationUtils.validateObjectName(sourceObjectName);
        InputValidationUtils.validateContainerName(targetContainerName);
        InputValidationUtils.validateObjectName(targetObjectName);

		CopyObjectRequestConfig copyObjectRequestConfigNew = null;
        if (copyObjectRequestConfig != null) {
        	copyObjectRequestConfigNew = copyObjectRequestConfig.clone();
        } else {
            copyObjectRequestConfigNew = new CopyObjectRequestConfig();
        }
		
        // The segments container is validated only when one is set; null means none is named.
        if (copyObjectRequestConfigNew.getTargetSegmentsContainerName() != null) {
        	InputValidationUtils.validateContainerName(copyObjectRequestConfigNew.getTargetSegmentsContainerName());
        }

		return RestApiUtils.copyObject(managerConfig, session, managementThreadPool, sourceContainerName, sourceObjectName, 
				targetContainerName, targetObjectName, copyObjectRequestConfigNew);
	}

	/**
	 * Same as the five-argument form called with a null config.
	 */
	@Override
	public CloudObject copyObject(String sourceContainerName, String sourceObjectName, String targetContainerName,
			String targetObjectName) throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(sourceContainerName);
        InputValidationUtils.validateObjectName(sourceObjectName);
        InputValidationUtils.validateContainerName(targetContainerName);
        InputValidationUtils.validateObjectName(targetObjectName);

		// Copies run with the management pool, while deletes run with the data-transfer pool.
		return RestApiUtils.copyObject(managerConfig, session, managementThreadPool, sourceContainerName, sourceObjectName, 
				targetContainerName, targetObjectName, new CopyObjectRequestConfig());		
	}
	
	@Override
	public void setContainerReplicationPolicy(String containerName, ContainerReplicationPolicyRequestConfig requestConfig)
			throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
        // This null check must come before clone, which would otherwise fail with a
        // NullPointerException instead of this message.
        if (requestConfig == null) {
        	throw new IllegalArgumentException("Container replication policy request config is null.");
        }
        // Validation runs on the clone, which is the same object that is sent.
        ContainerReplicationPolicyRequestConfig requestConfigNew = requestConfig.clone();
        InputValidationUtils.validateContainerReplicationPolicy(requestConfigNew);
		RestApiUtils.setContainerReplicationPolicy(managerConfig, session, containerName, requestConfigNew);
	}
	
	@Override
	public CloudContainer createContainer(
			CreateContainerRequestConfig createContainerRequestConfig) throws ClientException,
			ServiceException {
        // Checked before clone for the same reason as in setContainerReplicationPolicy. The
        // container name is inside the config, so it is validated as part of the config rather
        // than on its own.
        if (createContainerRequestConfig == null) {
        	throw new IllegalArgumentException("Create container request config is null.");
        }
        CreateContainerRequestConfig createContainerRequestConfigNew = createContainerRequestConfig.clone();
        InputValidationUtils.validateCreateContainerRequestConfig(createContainerRequestConfigNew);
        return RestApiUtils.createContainer(managerConfig, session, createContainerRequestConfigNew);
	}
	
	@Override
	public ContainerReplicationPolicy getContainerReplicationPolicy(String containerName) throws ClientException, ServiceException {
        InputValidationUtils.validateContainerName(containerName);
		return RestApiUtils.getContainerReplicationPolicy(managerConfig, session, containerName);
	}
	
	/**
	 * The call is account-wide and takes no input, so nothing is validated.
	 */
	@Override
	public List<ReplicationPolicy> getReplicationPolicies() throws ClientException, ServiceException {
		return RestApiUtils.getReplicationPolicies(managerConfig, session);
	}
}
