package oracle.cloudstorage.ftm;

import java.io.File;
import java.security.KeyPair;

import oracle.cloudstorage.ftm.internal.FtmConfigParams;

/**
 * <code>FileTransferManagerConfig</code> specifies parameters for the
 * common operations in the manager. This configuration can be used with any
 * of the manager classes.
 * <p>
 * This class is a container for several client and server configuration
 * settings.
 * By default, this class <code>FileTransferManagerConfig</code> provides
 * defaults for any unspecified parameters.
 * </p>
 * 
 */
 
public class FileTransferManagerConfig {


	/**
	 * Default retry count. The setter refuses anything below 1.
	 */
	private static final int DEFAULT_MAX_REST_API_RETRIES = 5;
	/**
	 * In seconds: 180 is 3 minutes.
	 */
	private static final int DEFAULT_MAX_REST_API_RETRY_ELAPSED_TIME_SECONDS = 180;

	/**
	 * 2 * 60 * 1000 = 120000 ms, i.e. 2 minutes.
	 */
	private static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = 2 * 60 * 1000;
	/**
	 * Same 120000 ms default as the connect timeout.
	 */
	private static final long DEFAULT_READ_TIMEOUT_MILLIS = 2 * 60 * 1000;

	//--------------------------------------------------
	// Property member fields
	//--------------------------------------------------

	// REST API retry policy
	private int maxRestApiRetries = DEFAULT_MAX_REST_API_RETRIES;
	/**
	 * Stored in seconds even though the field name carries no unit.
	 */
	private int maxRestApiRetryElapsedTime = DEFAULT_MAX_REST_API_RETRY_ELAPSED_TIME_SECONDS;

	//REST API connection time out
	private long connectTimeout = DEFAULT_CONNECT_TIMEOUT_MILLIS;

	// REST API connection reading time out
	private long readTimeout = DEFAULT_READ_TIMEOUT_MILLIS;

	// Maximum number of threads that can be used for data transfers.
	private int maxDataTransferThreads = FtmConfigParams.FTM_DEFAULT_DATA_TRANSFER_THREADS;

	// Temporary directory to create temporary files in which downloaded data is temporarily
	// stored while computing the checksum. File names created in this directory are based
	// on the object or files being downloaded.
	private String tempDirPath;
	/**
	 * Null means no key pair. EncryptedFileTransferManager refuses a config whose key pair is
	 * null.
	 */
	private KeyPair keyPair = null;

    /**
     * Leaves every field at its default: 5 retries, 180 s, 2-minute timeouts, 25 threads, no temp
     * dir, no key pair.
     */
    public FileTransferManagerConfig() {
    }
	/**
	 * Constructs a configuration using the specified parameters as the
	 * maximum number of REST retry attempts, time elapsed between
	 * attempts, timeout for data connections, and temporary directory path, in that order. 
	 * 
	 * @param maxRestApiRetries 
	 *            maximum number of REST API retry attempts.
	 * @param maxRestApiRetryElapsedTimeInSeconds
	 *            maximum elapsed time between REST API retries.         
	 * @param connectTimeoutInMillis
	 * 			  timeout for data connections.
     * @param tempDirPath
     *            Directory that is used to stage temporary files as they are
     *            assembled for checksum.
     *
     * @deprecated The no parameters constructor sets config with the defaults in the class.
	 *
	 */
	@Deprecated
	public FileTransferManagerConfig(int maxRestApiRetries,
			                         int maxRestApiRetryElapsedTimeInSeconds,
			                         long connectTimeoutInMillis,
			                         String tempDirPath) {
		// Goes through the setters so their range checks apply. The read timeout and thread count
		// keep their defaults.
		setMaxRestApiRetries(maxRestApiRetries);
		setMaxRestApiRetryElapsedTime(maxRestApiRetryElapsedTimeInSeconds);
		setConnectTimeout(connectTimeoutInMillis);
		setTempDirPath(tempDirPath);

    }

    /**
     * Gets the temporary directory path.
     * The temporary directory is used to stage temporary files while they are
     * streamed and assembled for checksum validation after a download.
     * <p>
     * Directory provided must already exist, and the currently logged in user
     * must be able to write files to it.
     * The format must be in a form that the file system can interpret.
     * </p>
     *
     * @return the temporary directory path.
     *
     * @deprecated No longer required as the temp directory is in-memory.
     */
    @Deprecated
    public String getTempDirPath() {
        return tempDirPath;
    }

    /**
     * Sets the temporary directory path to use to stage temporary files as they are streamed and
     * assembled for checksum validation after a download.
     *
     * @param tempDirPath the directory path.
     *
     * @deprecated No longer required as the temp directory is in-memory.
     */
    @Deprecated
    public void setTempDirPath(String tempDirPath) {
        // Ensures a trailing separator, e.g. "/tmp" becomes "/tmp/" on Unix-like systems, while
        // "/tmp/" is kept. Null clears the path.
        if (tempDirPath != null) {
            if (!tempDirPath.endsWith(File.separator)) {
                this.tempDirPath = tempDirPath.concat(File.separator);
            }
            else {
                this.tempDirPath = tempDirPath;
            }
        }
        else {
            this.tempDirPath = null;
        }
    }


	/**
	 * Gets the maximum number of REST API retry attempts allowed. The default is 5.
	 * 
	 * @return the maximum number of retry attempts.
	 */
	public int getMaxRestApiRetries() {
		return maxRestApiRetries;
	}
	
	/**
	 * Sets the maximum number of REST API retry attempts allowed. The minimum value is 1.
	 * 
	 * @param maxRestApiRetries retry attempts.
	 */
	public void setMaxRestApiRetries(int maxRestApiRetries) {
		// Zero and negative values throw, so at least one attempt is always configured.
		if (maxRestApiRetries < 1) {
			throw new IllegalArgumentException("Invalid maximum REST API retry count."); 
		}
		this.maxRestApiRetries = maxRestApiRetries;
	}
	
	/**
	 * Gets the maximum retry elapsed time allowed between retries (in seconds).
	 * <p>
	 * Retry intervals are not constant. The interval increases with each successive retry.
	 * The default is 180 (3 minutes).
	 * </p>
	 * @return the maximum elapsed time in seconds.
	 */
	public int getMaxRestApiRetryElapsedTime() {
		return maxRestApiRetryElapsedTime;
	}
	
	/**
	 * Sets the maximum retry elapsed time allowed between retries (in seconds).
	 * <p>
	 * Retry intervals are not constant. They increase with each attempt. The maximum total
	 * time is divided over the available retries to create increasingly larger values.
	 * </p>
	 * <p>
	 * Because the intervals increase with each successive retry,
     * the intervals created do not add up to the maximum value.
	 * </p>
	 * @param maxRestApiRetryElapsedTimeInSeconds maximum elapsed time in seconds.
	 */
	public void setMaxRestApiRetryElapsedTime(
			int maxRestApiRetryElapsedTimeInSeconds) {
		// Zero is accepted; only negative values throw.
		if (maxRestApiRetryElapsedTimeInSeconds < 0) {
			throw new IllegalArgumentException("Invalid maximum retry elapsed time."); 
		}
		this.maxRestApiRetryElapsedTime = maxRestApiRetryElapsedTimeInSeconds;
	}
		
	/**
	 * Gets the timeout to wait for data connections (in milliseconds).
	 * The timeout is used when making REST API requests. The default is 120000 (2 minutes).
	 * 
	 * @return timeout in milliseconds.
	 */
	public long getConnectTimeout() {
		return connectTimeout;
	}
	
	/**
	 * Sets the timeout for making REST API requests (in milliseconds).
	 * 
	 * @param connectTimeoutInMillis timeout in milliseconds.
	 */
	public void setConnectTimeout(long connectTimeoutInMillis) {
		// Zero is accepted; only negative values throw.
		if (connectTimeoutInMillis < 0) {
			throw new IllegalArgumentException("Invalid connection timeout."); 
		}
		this.connectTimeout =connectTimeoutInMillis;
	}
	
	/**
	 * Gets the timeout to wait between data reads (in milliseconds).
	 * 
	 * @return the read timeout (in milliseconds).
	 */
	public long getReadTimeout() {
		return readTimeout;
	}
	
	/**
	 * Sets the timeout to wait between data reads (in milliseconds).
	 * @param readTimeoutInMillis read timeout (in milliseconds).
	 */
	public void setReadTimeout(long readTimeoutInMillis) {
		// Zero is accepted; only negative values throw.
		if (readTimeoutInMillis < 0) {
			throw new IllegalArgumentException("Invalid read timeout."); 
		}
		this.readTimeout = readTimeoutInMillis;
	}

	/**
     * Sets the maximum number of threads that can be used for data transfers.
     * Values above 200 are capped at 200.
     *
	 * @param maxDataTransferThreads maximum number of threads.
	 */
	public void setMaxDataTransferThreads(int maxDataTransferThreads) {
		// Below 1 throws. Above 200 is silently clamped, e.g. 500 becomes 200.
		if (maxDataTransferThreads <1) {
			throw new IllegalArgumentException("Invalid number of Threads");
		}
		if (maxDataTransferThreads >FtmConfigParams.FTM_MAX_DATA_TRANSFER_THREADS) {
			this.maxDataTransferThreads = FtmConfigParams.FTM_MAX_DATA_TRANSFER_THREADS;
		}
		else {
			this.maxDataTransferThreads = maxDataTransferThreads;
		}
	}

	/**
     * Retrieves the configured number of threads to use for data transfers.
     *
	 * @return maxDataTransferThreads the number of threads allocated for the data transfer.
	 */
	public int getMaxDataTransferThreads() {
		return maxDataTransferThreads;
	}

    /**
     * Returns the stored KeyPair object itself, not a copy.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Stores the reference as given. Null is allowed here and checked only by the encrypted
     * manager.
     */
    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
