/*
 * Static checks that throw a specific exception type for bad input before a request is made, and
 * otherwise return normally. They cover container and object names, metadata maps, source and
 * destination files and directories, listing limits and replication policy fields. The destination
 * checks may also create missing directories with mkdirs, so they can change the file system.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.util.List;
import java.util.Map;

import oracle.cloudstorage.ftm.exception.FailedToCreateParentDirectory;
import oracle.cloudstorage.ftm.exception.FileNotWritable;
import oracle.cloudstorage.ftm.exception.InvalidContainerName;
import oracle.cloudstorage.ftm.exception.InvalidContainerReplicationPolicy;
import oracle.cloudstorage.ftm.exception.InvalidDestinationDirectory;
import oracle.cloudstorage.ftm.exception.InvalidDestinationFile;
import oracle.cloudstorage.ftm.exception.InvalidMetadataInput;
import oracle.cloudstorage.ftm.exception.InvalidObjectName;
import oracle.cloudstorage.ftm.exception.InvalidQueryParameterLimit;
import oracle.cloudstorage.ftm.exception.InvalidSourceDirectory;
import oracle.cloudstorage.ftm.exception.InvalidSourceFile;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicyRequestConfig;
import oracle.cloudstorage.ftm.model.CreateContainerRequestConfig;
import oracle.cloudstorage.ftm.model.ListContainersRequestConfig;

public class InputValidationUtils {

	/**
	 * Example: docs passes; null, the empty string, a/b and a\b all fail.
	 */
	public static void validateContainerName(String containerName) throws InvalidContainerName {
		if (containerName == null || containerName.isEmpty() || containerName.contains("/")
				|| containerName.contains("\\")) {
			throw new InvalidContainerName();
		}
	}

	public static void validateObjectName(String objectName) throws InvalidContainerName {
		// Slashes inside a name are allowed, so dir/file passes, but a leading slash fails, as in
		// /file.
		if (objectName == null || objectName.isEmpty() || objectName.startsWith("/")) {
			throw new InvalidObjectName();
		}
	}

	public static void validateObjectMetadataInput(Map<String, String> customMetadata, Map<String, String> systemMetadata)
			throws InvalidMetadataInput {
		// At least one map must be non-null and non-empty; two empty maps, or one null and one
		// empty, also fail.
		if (customMetadata == null && systemMetadata == null) {
			throw new InvalidMetadataInput();
		}
		if ((customMetadata == null || customMetadata.isEmpty()) 
				&& (systemMetadata == null || systemMetadata.isEmpty())) {
			throw new InvalidMetadataInput();
		}
	}
	
	public static void validateSourceDirectory(File directory) throws InvalidSourceDirectory {
		if (directory == null || !directory.exists()) {
			throw new InvalidSourceDirectory();
		}
		if (!directory.isDirectory() || !directory.canRead()) {
			throw new InvalidSourceDirectory();
		}
	}

	public static void validateDestinationDirectory(File directory) throws InvalidDestinationDirectory {
		if (directory == null) {
			throw new InvalidDestinationDirectory();
		}
		// An existing path must be a writable directory, and a missing one is created together
		// with its parents.
		if (directory.exists()) {
			if (!directory.isDirectory() || !directory.canWrite()) {
				throw new InvalidDestinationDirectory();
			}			
		} else {
			try {
				// mkdirs also returns false when another thread created the directory meanwhile,
				// so the exists recheck avoids a false failure; any other exception, such as a
				// SecurityException, is wrapped.
				if (!directory.mkdirs() && !directory.exists()) {
					throw new InvalidDestinationDirectory();
				}
			} catch (InvalidDestinationDirectory e) {
				throw e;
			} catch (Exception e) {
			  throw new InvalidDestinationDirectory(e);
			}
		}
	}

	public static void validateDestinationFile(File file) throws FailedToCreateParentDirectory, FileNotWritable, InvalidDestinationFile {
		if (file == null) {
			throw new InvalidDestinationFile();
		}
		// An existing target must be a regular, writable file: a directory gives
		// InvalidDestinationFile and a read-only file gives FileNotWritable.
		if (file.exists()) {
			if (!file.isFile()) {
        throw new InvalidDestinationFile();
      }
			if (!file.canWrite()) {
        throw new FileNotWritable();
      }
		} else {
		  File parentDir = file.getParentFile();
	      // A bare relative name such as out.bin has no parent, so it resolves in the working
	      // directory and nothing more is checked.
	      if (parentDir == null) {
	        return;  // current working directory
	      }
	      
		  if (parentDir.exists()) {
		    if (!parentDir.isDirectory() || !parentDir.canWrite()) {
            throw new InvalidDestinationFile();
          }   
	      } else {
	        try {
	          // Uses the same race-tolerant creation as for directories, and reports the parent's
	          // absolute path in FailedToCreateParentDirectory.
	          if (!parentDir.mkdirs() && !parentDir.exists()) {
	            throw new FailedToCreateParentDirectory(parentDir.getAbsolutePath());
	          }
	        } catch (FailedToCreateParentDirectory e) {
	          throw e;
	        } catch (Exception e) {
	          throw new FailedToCreateParentDirectory(parentDir.getAbsolutePath(), e);
	        }
	      }
		}
	}

	public static void validateListContainersRequestConfig(ListContainersRequestConfig listContainersRequestConfig)
			throws InvalidQueryParameterLimit {
		if (listContainersRequestConfig != null) {
			// Integer.MIN_VALUE is exempt from the lower bound, so 0 and -5 fail while
			// Integer.MIN_VALUE passes; any value above
			// CloudConfigParams.SWIFT_ACCOUNT_LISTING_LIMIT also fails, and a null config passes.
			if (listContainersRequestConfig.getLimit() > Integer.MIN_VALUE
					&& listContainersRequestConfig.getLimit() < 1) {
				throw new InvalidQueryParameterLimit();
			}
			if (listContainersRequestConfig.getLimit() > CloudConfigParams.SWIFT_ACCOUNT_LISTING_LIMIT) {
				throw new InvalidQueryParameterLimit();
			}
		}
	}

	public static void validateContainerReplicationPolicy(ContainerReplicationPolicyRequestConfig requestConfig) {
		if (requestConfig == null) {
			throw new InvalidContainerReplicationPolicy();
		}
		// The source region is required; the target and external URL lists may be null, but every
		// entry they contain must be non-null and non-empty.
		if (requestConfig.getSourceRegion() == null || requestConfig.getSourceRegion().isEmpty()) {
			throw new InvalidContainerReplicationPolicy();
		}
		List<String> targetRegions = requestConfig.getTargetRegions();
		if (targetRegions != null) {
			for (String target : targetRegions) {
				if (target == null || target.isEmpty()) {
					throw new InvalidContainerReplicationPolicy();
				}
			}
		}
		List<String> extSrcRegionUrls = requestConfig.getExternalSourceRegionUrls();
		if (extSrcRegionUrls != null) {
			for (String url : extSrcRegionUrls) {
				if (url == null || url.isEmpty()) {
					throw new InvalidContainerReplicationPolicy();
				}
			}
		}
		List<String> extTargetRegionUrls = requestConfig.getExternalTargetRegionUrls();
		if (extTargetRegionUrls != null) {
			for (String url : extTargetRegionUrls) {
				if (url == null || url.isEmpty()) {
					throw new InvalidContainerReplicationPolicy();
				}
			}
		}
	}

	public static void validateCreateContainerRequestConfig(CreateContainerRequestConfig requestConfig) {
		// requestConfig must be non-null here, and the replication policy is checked only when one
		// is set.
		InputValidationUtils.validateContainerName(requestConfig.getContainerName());
		if (requestConfig.getContainerReplicationPolicyRequestConfig() != null) {
			InputValidationUtils.validateContainerReplicationPolicy(requestConfig
					.getContainerReplicationPolicyRequestConfig());
		}
	}

	public static void validateSourceFile(File file) throws InvalidSourceFile {
		// Any exception from these checks is rethrown as a new InvalidSourceFile carrying its
		// message, whether it is the InvalidSourceFile thrown above or a NullPointerException from
		// a null file.
		try {
      if (!file.isFile()) {
        throw new InvalidSourceFile("Not a regular file.");
      }
      
      if (!file.canRead()) {
        throw new InvalidSourceFile("File does not have read access.");
      }
    } catch (Exception e) {
      throw new InvalidSourceFile(e.getMessage());
    }
	}

}
