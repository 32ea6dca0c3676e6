/*
 * Uploads one local archive file into a container under an optional object prefix, reusing the
 * fields of ArchiveFileUploadTask. doValidation checks the file, its size, the format, the prefix
 * and the container, and may fill in archiveFormat by inspecting the file. doTransfer then hands
 * the file and that format to UploadFile.uploadArchiveFile, so it relies on the format left by
 * validation.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.CloudStorageClass;
import oracle.cloudstorage.ftm.exception.FileSizeTooBig;
import oracle.cloudstorage.ftm.exception.InvalidArchiveFileFormat;
import oracle.cloudstorage.ftm.model.ArchiveFileFormat;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractArchiveTask extends ArchiveFileUploadTask {
	
    static final Logger logger = LoggerFactory.getLogger(ExtractArchiveTask.class);

	public ExtractArchiveTask(AbstractFileTransferManager fileTransferManager, 
			String containerName, String objectPrefix, File file, String archiveFormat,
			boolean multiFileTransfer) {
		super(fileTransferManager, containerName, objectPrefix, file, archiveFormat, multiFileTransfer);
	}
	
	@Override
	void doValidation() {
		InputValidationUtils.validateSourceFile(file);
		long fileSize = file.length(); 
		if (fileSize > FtmConfigParams.MAX_FILE_SIZE) {
			logger.error("Files over 10995116277760 bytes not supported." +
					" File "+file.getAbsolutePath()+" size is "+fileSize);
			throw new FileSizeTooBig();
		}
		// A missing format is replaced by the one FileUtils detects from the file; if detection
		// also yields nothing, InvalidArchiveFileFormat is thrown, so a successful validation
		// always leaves a non-empty format.
		if (archiveFormat == null || archiveFormat.isEmpty()) {
			// No format given, detect it from the file
			ArchiveFileFormat detectedFormat = FileUtils.getArchiveFileFormat(file);
			if (detectedFormat != null) {
				archiveFormat = detectedFormat.toString();
			}
		}
		if (archiveFormat == null || archiveFormat.isEmpty()) {
			throw new InvalidArchiveFileFormat();
		}

		if (objectPrefix != null && !objectPrefix.isEmpty()) {
			InputValidationUtils.validateObjectName(objectPrefix);
		}

		// Container checks run only for single-file transfers, where the container is also
		// verified with the Standard storage class.
		if (!multiFileTransfer) {
			InputValidationUtils.validateContainerName(containerName);
			UploadFile.verifyContainer(fileTransferManager.getFileTransferManagerConfig(),
					fileTransferManager.getSession(), containerName, CloudStorageClass.Standard);
		}
	}
	
	@Override
	ArchiveFileUploadResult doTransfer() {
		return UploadFile.uploadArchiveFile(fileTransferManager.getFileTransferManagerConfig(), 
				fileTransferManager.getSession(), containerName, objectPrefix, file, archiveFormat);
	}
}
