package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.util.concurrent.Callable;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadResult;

/**
 * <p>
 * The <code>ArchiveFileUploadTask</code> class upload the archive files to
 * <code>Oracle Storage Cloud Service</code>. The task of this class is to
 * upload a archive file to Swift
 * </p>
 */

abstract class ArchiveFileUploadTask implements
		Callable<ArchiveFileUploadResult> {

	/**
	 * Contains the file transfer manager used.
	 */
	protected AbstractFileTransferManager fileTransferManager;

	/**
	 * Contains the container the archive is uploaded to.
	 */
	protected String containerName;

	/**
	 * Contains the objectPrefix.
	 */
	protected String objectPrefix;

	/**
	 * Contains the archive file.
	 */
	protected File file;

	/**
	 * Contains the archive Format.
	 */
	protected String archiveFormat;

	/**
	 * Contains the multi File Transfer flag.
	 */
	protected boolean multiFileTransfer;

	/**
	 * A standalone task counts itself in the manager's request count here, and call() undoes it in
	 * its finally. Tasks that are part of a multi-file transfer are not counted here.
	 */
	public ArchiveFileUploadTask(AbstractFileTransferManager fileTransferManager, String containerName, String objectPrefix, File file, String archiveFormat, boolean multiFileTransfer) {
		if (!multiFileTransfer) {
			fileTransferManager.getRequestCount().getAndIncrement();
		}

		this.fileTransferManager = fileTransferManager;
		this.containerName = containerName;
		this.objectPrefix = objectPrefix;
		this.file = file;
		this.archiveFormat = archiveFormat;
		this.multiFileTransfer = multiFileTransfer;
	}

	abstract void doValidation();

	abstract ArchiveFileUploadResult doTransfer();

	@Override
	public ArchiveFileUploadResult call() throws Exception {
		ArchiveFileUploadResult result = new ArchiveFileUploadResult();
		// With a null file, the name and path stay unset but the rest of the result is still
		// filled.
		if (file != null) {
			result.setArchiveFileName(file.getName());
			result.setAbsoluteFilePath(file.getAbsolutePath());
		}
		result.setObjectPrefix(objectPrefix);
		result.setContainer(containerName);
		result.setArchiveFormat(archiveFormat);
		result.setState(TransferState.InProgress);
		try {
			doValidation();
			// The format is read again because doValidation() may change it.
			result.setArchiveFormat(this.archiveFormat);
			ArchiveFileUploadResult transferResult = doTransfer();
			result.setFilesCreated(transferResult.getFilesCreated());
			result.setExtractArchiveErrors(transferResult
					.getExtractArchiveErrors());
			result.setState(transferResult.getState());
			result.setMessage(transferResult.getMessage());
			result.setHttpStatusCode(transferResult.getHttpStatusCode());
		} catch (ClientException ce) {
			// Inside a multi-file transfer, a client or service error becomes a Failed result so
			// that the remaining files still go ahead. The status code is kept when the service
			// sent one. A standalone task rethrows instead.
			if (multiFileTransfer) {
				if (ce instanceof ServiceException) {
					result.setHttpStatusCode(((ServiceException) ce).getHttpStatusCode());
				}
				result.setState(TransferState.Failed);
				result.setMessage(ce.getMessage());
				return result;
			} else {
				throw ce;
			}
		} finally {
			// This runs on success, on a returned failure and on a rethrow, so the count stays
			// balanced.
			if (!multiFileTransfer) {
				fileTransferManager.getRequestCount().getAndDecrement();
			}
		}
		return result;
	}
}
