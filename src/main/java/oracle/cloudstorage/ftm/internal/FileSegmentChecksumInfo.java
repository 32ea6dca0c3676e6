/*
 * Mutable holder pairing a segment's checksum string with that segment's size in bytes; both are
 * set in the constructor and can be replaced through setters.
 */
package oracle.cloudstorage.ftm.internal;

public class FileSegmentChecksumInfo {

	private String checksum;
	private long segmentSize;

	public FileSegmentChecksumInfo(String checksum, long segmentSize) {
		this.checksum = checksum;
		this.segmentSize = segmentSize;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public long getSegmentSize() {
		return segmentSize;
	}

	public void setSegmentSize(long segmentSize) {
		this.segmentSize = segmentSize;
	}

}
