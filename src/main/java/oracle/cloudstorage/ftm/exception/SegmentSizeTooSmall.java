package oracle.cloudstorage.ftm.exception;

/**
 * 
 * Exception to indicate that the specified segment size is too small and would
 * result in more than maximum allowed limit for segments
 *
 */
public class SegmentSizeTooSmall extends ClientException {

    private static final long serialVersionUID = 1L;
    private long segmentSize;
    private long maxAllowedSegments;

    /**
     * Leaves both numeric fields at zero, so the getters return 0 rather than the real values.
     */
    public SegmentSizeTooSmall(String message) {
        super(message);
    }

    /**
     * Records both numbers so the getters report them as well as the message.
     */
    public SegmentSizeTooSmall(long segmentSize, long maxAllowedSegments) {
        super("Segment size " + segmentSize + " is too small which will result in more than "
                + maxAllowedSegments + " segments.");
        this.segmentSize = segmentSize;
        this.maxAllowedSegments = maxAllowedSegments;
    }

    public long getSegmentSize() {
        return segmentSize;
    }

    public long getMaxAllowedSegments() {
        return maxAllowedSegments;
    }
}
