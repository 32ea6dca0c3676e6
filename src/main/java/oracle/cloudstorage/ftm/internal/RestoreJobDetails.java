/*
 * A mutable holder for per-object restore details: etag, restored and total segment counts, and
 * expiration. RestoreJob fills it while parsing, and any value it does not set stays 0 or null.
 */
package oracle.cloudstorage.ftm.internal;

public class RestoreJobDetails {

	private String objectEtag;
	/**
	 * Stays 0 when the job JSON gives no usable count; RestoreJob compares it with totalSegments
	 * to decide completion.
	 */
	private int restoredSegments;
	private int totalSegments;
	/**
	 * Stored exactly as parsed from the JSON, with no unit conversion.
	 */
	private long objectExpiration;

	public RestoreJobDetails () {}

	public RestoreJobDetails(String objectEtag, int restoredSegments, int totalSegments, long objectExpiration) {
		this.objectEtag = objectEtag;
		this.restoredSegments = restoredSegments;
		this.totalSegments = totalSegments;
		this.objectExpiration = objectExpiration;
	}

	public String getObjectEtag() {
		return objectEtag;
	}
	public void setObjectEtag(String objectEtag) {
		this.objectEtag = objectEtag;
	}
	public int getRestoredSegments() {
		return restoredSegments;
	}
	public void setRestoredSegments(int restoredSegments) {
		this.restoredSegments = restoredSegments;
	}
	public int getTotalSegments() {
		return totalSegments;
	}
	public void setTotalSegments(int totalSegments) {
		this.totalSegments = totalSegments;
	}
	public long getObjectExpiration() {
		return objectExpiration;
	}
	public void setObjectExpiration(long objectExpiration) {
		this.objectExpiration = objectExpiration;
	}
}
