package oracle.cloudstorage.ftm;

import java.io.InputStream;

/**
 * <code>TransferResult</code> contains the transfer status of a transfer
 * task.  
 * 
 * A <code>TransferResult</code> instance contains information needed to
 * monitor Storage Cloud Service transfers. The result is also used to
 * obtain an input stream from a download task.
 * 
 * 
 * 
 */

public class TransferResult {

	// Transfer status
	private TransferState state;
	/**
	 * Stays 0 unless set through the six-argument constructor or the setter.
	 */
	private int restoreCompletedPercentage = 0;

	// HTTP result code. Specific to HTTP.
	private int httpStatusCode;

	// Result input stream. Used internally
	private InputStream inputStream = null;
	
	/** Status message returned */
	private String message;

	// Name of the processed file
	private String fileName;

	// Used to hold the absolute file path
	private String absoluteFilePath;

    /** The object name */
	private String objectName;

	// Used to hold the container name
	private String container;

	/** Constructs a new <code>TransferResult</code> object. */
	public TransferResult() {

	}

	/**
	 * Constructs a new <code>TransferResult</code> instance by using the
	 * specified parameters to initialize relevant properties.
	 * 
	 * @param state      the status of the transfer task.
	 * @param httpStatusCode   the HTTP result code.
	 * @param message    message String from the cloud server.
	 * @param fileName   the file name.
	 * @param container  the container name.
	 */
	public TransferResult(TransferState state, int httpStatusCode,
			String message, String fileName, String container) {
		// Leaves restoreCompletedPercentage at 0 and objectName, absoluteFilePath and inputStream
		// at null.
		super();
		this.state = state;
		this.httpStatusCode = httpStatusCode;
		this.message = message;
		this.fileName = fileName;
		this.container = container;
	}

    /**
     * Constructs a new <code>TransferResult</code> instance by using the
     * specified parameters to initialize relevant properties.
     *
     * @param state      the status of the transfer task.
     * @param restoreCompletedPercentage   the percentage of restoration completed.
     * @param httpStatusCode   the HTTP result code.
     * @param message    message String from the cloud server.
     * @param fileName   the file name.
     * @param container  the container name.
     */
    public TransferResult(TransferState state, int restoreCompletedPercentage, int httpStatusCode,
                          String message, String fileName, String container) {
        // Leaves objectName, absoluteFilePath and inputStream at null.
        super();
        this.state = state;
        this.restoreCompletedPercentage = restoreCompletedPercentage;
        this.httpStatusCode = httpStatusCode;
        this.message = message;
        this.fileName = fileName;
        this.container = container;
    }

    /**
     * The status of the transfer associated to this result
     * @return state   transfer status.
     */
    public TransferState getState() {
        return state;
    }

    /**
     * Sets the transfer status.
     * @param state transfer status.
     */
    public void setState(TransferState state) {
        this.state = state;
    }

    /**
     * Sets the input stream.
     * @param is input stream to set.
     */
    public void setInputStream(InputStream is) {
        // Stores the reference as given. This class never reads from or closes the stream.
        this.inputStream = is;
    }

    /**
     * Gets the input stream.
     *
     * @return  the input stream.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

	/**
	 * Gets the HTTP Status code.
	 * @return HTTP status code.
	 */
	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	/** Sets HTTP Status code
     * @param httpStatusCode HTTP status code.
     */
	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	/**
	 * Gets the transfer status message.
     * @return transfer status message.
     */
	public String getMessage() {
		return message;
	}

    /**
     * Sets the transfer status message.
     * @param message transfer status message.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Gets the file name.
     * @return the file name.
     */
    public String getFileName() {
        return fileName;
    }

    /** Sets the file name value.
     * @param fileName the file name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * Gets the container name.
     * @return the container name.
     */
    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }
    /**
     * Gets the percentage of restoration completed for an
     *      object stored in the archive.
     * @return  the percentage of restoration completed.
     */
    public int getRestoreCompletedPercentage() {
        return restoreCompletedPercentage;
    }

    // Used internally
    public void setRestoreCompletedPercentage(int restoreCompletedPercentage) {
        this.restoreCompletedPercentage = restoreCompletedPercentage;
    }

    /**
     * Gets the Oracle Storage Cloud Service object name of a file.
     *
     * @return the Oracle Storage Cloud Service object name.
     */
    public String getObjectName() {
        return objectName;
    }

    // Internal use only
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Gets the absolute file path.
     *
     * @return The absolute file path.
     */
    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    // Internal use only.
    public void setAbsoluteFilePath(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

    /**
     * The input stream is left out, so printing a result never touches the stream.
     */
    @Override
    public String toString() {
        return "TransferResult [state=" + state + ", restoreCompletedPercentage=" + restoreCompletedPercentage
                + ", httpStatusCode=" + httpStatusCode + ", message=" + message + ", fileName=" + fileName
                + ", absoluteFilePath=" + absoluteFilePath + ", objectName=" + objectName + ", container=" +
                container + "]";
    }
}
