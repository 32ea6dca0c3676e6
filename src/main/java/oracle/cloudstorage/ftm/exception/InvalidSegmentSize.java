package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidSegmentSize} class is thrown when a segment size outside
 * the allowed range is specified.
 *
 * @see oracle.cloudstorage.ftm.UploadConfig#setSegmentSize(long)
 */
public class InvalidSegmentSize extends ClientException {
    private static final long serialVersionUID = 1L;
    /**
     * These hold readable labels such as "1 MiB", not byte counts, so they should not be parsed as
     * numbers.
     */
    private String minSize;
    private String maxSize;

    public InvalidSegmentSize(String minSize, String maxSize) {
        super("Invalid segment size. The segment size must be between " + minSize + " and " + maxSize
                + ".");
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public String getMinSize() {
        return minSize;
    }

    public String getMaxSize() {
        return maxSize;
    }

}
