/*
 * Runs one file transfer as a Callable and reports the outcome as a TransferResult. call fills in
 * the file, object and container fields, runs the subclass's doValidation and then doTransfer, and
 * maps the outcome to a TransferState. A single-file task increments the manager's shared request
 * counter when it is constructed and decrements it when call finishes, so the counter stays raised
 * while such a task is pending or running. A multi-file task leaves the counter alone and turns
 * client errors into Skipped or Failed results instead of throwing them.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.util.concurrent.Callable;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.TransferResult;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.ObjectExists;
import oracle.cloudstorage.ftm.exception.ServiceException;

abstract class FileTransferTask implements Callable<TransferResult> {

	protected AbstractFileTransferManager fileTransferManager;
	protected String containerName;
	protected String objectName;
	protected File file;
	protected boolean multiFileTransfer;

	public FileTransferTask(AbstractFileTransferManager fileTransferManager, String containerName, String objectName,
			File file, boolean multiFileTransfer) {
		if (!multiFileTransfer) {
			fileTransferManager.getRequestCount().getAndIncrement();
		}
		this.fileTransferManager = fileTransferManager;
		this.containerName = containerName;
		this.objectName = objectName;
		this.file = file;
		this.multiFileTransfer = multiFileTransfer;
	}

	abstract void doValidation();

	abstract void doTransfer();

	@Override
	public TransferResult call() {
		TransferResult result = new TransferResult();
		if (file != null) {
			result.setFileName(file.getName());
			result.setAbsoluteFilePath(file.getAbsolutePath());
		}
		result.setObjectName(objectName);
		result.setContainer(containerName);
		result.setState(TransferState.InProgress);
		try {
			doValidation();
			doTransfer();
			result.setState(TransferState.Completed);
		} catch (RestoreInProgressException restoreException) {
			result.setState(TransferState.RestoreInProgress);
			result.setRestoreCompletedPercentage(restoreException.getCompletedPercentage());
			return result;
		} catch (ClientException ce) {
			// Example: in a batch, an ObjectExists error yields Skipped with its message and any
			// other ClientException yields Failed; a ServiceException also carries its HTTP status
			// code into the result.
			if (multiFileTransfer) {
				if (ce instanceof ServiceException) {
					result.setHttpStatusCode(((ServiceException) ce).getHttpStatusCode());
				}

				if (ce instanceof ObjectExists) {
					result.setState(TransferState.Skipped);
				} else {
					result.setState(TransferState.Failed);
				}
				result.setMessage(ce.getMessage());
				return result;
			} else {
				// Single-file tasks rethrow so the caller of call sees the exception; finally
				// still decrements the counter.
				throw ce;
			}
		} finally {
			if (!multiFileTransfer) {
				fileTransferManager.getRequestCount().getAndDecrement();
			}
		}
		return result;
	}
}
