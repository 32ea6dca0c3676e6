/*
 * Downloads one object from a container into a local file, validating the names and the
 * destination before handing the work to DownloadFile.download with the manager's thread pool and
 * any extra headers.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.util.Map;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.DownloadConfig;

public class FileDownloadTask extends FileTransferTask {

	private DownloadConfig downloadConfig = null;
	private Map<String, String> objectHeaders;

	public FileDownloadTask(AbstractFileTransferManager fileTransferManager,
			DownloadConfig downloadConfig, String containerName,
			String objectName, File file, boolean multiFileTransfer,
			Map<String, String> headers) {
		super(fileTransferManager, containerName, objectName, file,
				multiFileTransfer);
		// A null config is replaced by a default DownloadConfig, so doTransfer never passes null.
		this.downloadConfig = (downloadConfig == null) ? new DownloadConfig()
				: downloadConfig;
		objectHeaders = headers;
	}

	@Override
	public void doValidation() {
		// The container name is validated only for single-file transfers.
		if (!multiFileTransfer) {
			InputValidationUtils.validateContainerName(containerName);
		}
		InputValidationUtils.validateObjectName(objectName);
		InputValidationUtils.validateDestinationFile(file);
	}

	@Override
	public void doTransfer() {
		DownloadFile.download(fileTransferManager, downloadConfig,
				fileTransferManager.getThreadPool(), containerName, objectName,
				file, objectHeaders);
	}
}
