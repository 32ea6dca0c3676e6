/*
 * Downloads the objects of a container, or those under an object prefix used as a virtual
 * directory, into a local directory. The base call validates the container name and destination,
 * then lists the objects and maps each name to a local file. It then submits those pairs as one
 * multi-file download. The constructor raises the shared request count and the base class lowers
 * it when the call ends.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.DownloadConfig;
import oracle.cloudstorage.ftm.FileObjectTransferConfig;
import oracle.cloudstorage.ftm.MultiFileTransferResult;
import oracle.cloudstorage.ftm.exception.NoObjectsFound;

/**
 * <p>
 * The <code>DirectoryDownloadTask</code> class is responsible for
 * coordinating the transfer of multiple objects that fall under a virtual
 * directory.
 * </p>
 * 
 */
public class DirectoryDownloadTask extends DirectoryTransferTask {
	private DownloadConfig downloadConfig;

	public DirectoryDownloadTask(AbstractFileTransferManager fileTransferManager, DownloadConfig downloadConfig, String containerName, String objectPrefix, File directory, boolean includeSubdirectories) {
		super(fileTransferManager, containerName, objectPrefix, directory, includeSubdirectories);

		fileTransferManager.getRequestCount().getAndIncrement();

		// A null config is replaced with a default one before its progress listener is read.
		this.downloadConfig = downloadConfig == null ? new DownloadConfig() : downloadConfig;
		this.transferProgressListener = this.downloadConfig.getTransferProgressListener();
	}

	void doValidation() {
		InputValidationUtils.validateContainerName(containerName);

		InputValidationUtils.validateDestinationDirectory(directory);
	}

	Callable<MultiFileTransferResult> createMultiFileTransferTask(List<FileObjectTransferConfig> fileObjectTransferConfigs) {
		return new MultiFileDownloadTask(fileTransferManager, downloadConfig, containerName, fileObjectTransferConfigs, true);
	}

	List<FileObjectTransferConfig> createFileObjectTransferConfigs() {
		List<FileObjectTransferConfig> fileConfigs = new ArrayList<>();
		List<String> objIds = RestApiUtils.getObjects(fileTransferManager.getFileTransferManagerConfig(), fileTransferManager.getSession(), containerName, objectPrefix);

		// An empty listing fails the whole transfer instead of giving an empty result.
		if (objIds.isEmpty()) {
			throw new NoObjectsFound();
		}

		String parentDir = directory.getAbsolutePath();
		//A regular directory
		if (objectPrefix == null || objectPrefix.isEmpty()) {
			for (String objId : objIds) {
				File localFile = new File(parentDir + File.separator + objId);
				// An object whose name resolves outside the destination after normalizing, such as
				// one containing "../", is skipped without error.
				if (isWithinDirectory(directory, localFile)) {
					fileConfigs.add(new FileObjectTransferConfig(localFile, objId));
				}
			}
		} else {  //A virtual directory
			// The prefix is cut from each object name, so with prefix "logs/" the object
			// "logs/a/b.txt" lands at <dir>/a/b.txt.
			int prefixIndex = objectPrefix.length();

			for (String objId : objIds) {
				File localFile = new File(parentDir + File.separator + objId.substring(prefixIndex));
				if (isWithinDirectory(directory, localFile)) {
					fileConfigs.add(new FileObjectTransferConfig(localFile, objId));
				}
			}
		}

		return fileConfigs;
	}

	/**
	 * Path.startsWith compares whole name elements, so "/out/x" is within "/out" but "/outside/x"
	 * is not.
	 */
	private static boolean isWithinDirectory(File base, File file) {
		Path basePath = base.toPath().toAbsolutePath().normalize();
		return file.toPath().toAbsolutePath().normalize().startsWith(basePath);
	}
}
