/*
 * Uploads one file as an object by filling in FileTransferTask's two steps. doValidation checks
 * the names, and for single-file uploads it also checks the container through
 * UploadFile.verifyContainer with the configured storage class. doTransfer then hands the file to
 * UploadFile.upload on the manager's thread pool.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.UploadConfig;

public class FileUploadTask extends FileTransferTask {

	private UploadConfig uploadConfig;
	
	public FileUploadTask(AbstractFileTransferManager fileTransferManager, UploadConfig uploadConfig, 
			String containerName, String objectName, File file, boolean multiFileTransfer) {
		super(fileTransferManager, containerName, objectName, file, multiFileTransfer);
		this.uploadConfig = uploadConfig == null ? new UploadConfig() : uploadConfig;
	}
	
	@Override
	public void doValidation() {
		// In a multi-file transfer the container is neither validated nor verified here; only the
		// object name is.
		if (!multiFileTransfer) {
			InputValidationUtils.validateContainerName(containerName);
			UploadFile.verifyContainer(fileTransferManager.getFileTransferManagerConfig(), 
					fileTransferManager.getSession(), containerName, uploadConfig.getStorageClass());
		}
		InputValidationUtils.validateObjectName(objectName);
	}

	@Override
	public void doTransfer() {		
		UploadFile.upload(fileTransferManager, uploadConfig, fileTransferManager.getThreadPool(), 
				containerName, objectName, file);		
	}
}
