package oracle.cloudstorage.ftm.internal;

/**
 * Enum {@code ApiMetadataKey} defines the list of Metadata key used in API 
 * requests.
 */

public enum ApiMetadataKey {
	/**
	 * Archival related metadata key.
	 */
	X_ARCHIVE_RESTORE_STATUS("x-archive-restore-status"), X_ARCHIVE_RESTORE_TRACKING(
			"x-archive-restore-tracking"), X_ARCHIVE_RESTORE_EXPIRATION(
			"x-archive-restore-expiration"), X_ARCHIVE_RESTORE_JOBID(
			"x-archive-restore-jobid"),

	/**
	 * On Demand - User can explicitly specify request to Storage system to get
	 * freshly calculated metadata
	 */
	X_FRESH_METADATA("X-Fresh-Metadata"),

	/**
	 * The date and time when object is created.
	 */
	X_TIMESTAMP("x-timestamp"),

	/**
	 * To define storage class for an object like "Standard" or "Archive".
	 */
	X_STORAGE_CLASS("x-storage-class");

	/**
	 * Holds the header name exactly as passed in. The value is not normalized, so X-Fresh-Metadata
	 * keeps its capitals while the other keys are lower case.
	 */
	private final String key;

	ApiMetadataKey(String key) {
		this.key = key;
	}

	/**
	 * This will return a header key of type String.
	 * 
	 * @return the header key
	 */
	public String key() {
		return this.key;
	}
}
