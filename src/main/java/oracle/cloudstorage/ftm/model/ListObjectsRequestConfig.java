package oracle.cloudstorage.ftm.model;

/**
 * Filters for listing the objects of a container. Every filter is unset by default.
 */
public class ListObjectsRequestConfig {

    private String prefix;
    private String marker;
    /** Integer.MIN_VALUE means unset; only a value above 0 is sent. */
    private int limit = Integer.MIN_VALUE;
    private String endMarker;
    private String delimiter;
    private String path;

    public String getPrefix() {
        return prefix;
    }

    /**
     * Lists only objects whose names begin with the prefix.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMarker() {
        return marker;
    }

    /**
     * Lists only objects whose names sort after the marker.
     */
    public void setMarker(String marker) {
        this.marker = marker;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Maximum number of names returned.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getEndMarker() {
        return endMarker;
    }

    /**
     * Lists only objects whose names sort before the end marker.
     */
    public void setEndMarker(String endMarker) {
        this.endMarker = endMarker;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getPath() {
        return path;
    }

    /**
     * Lists only objects nested in the given pseudo-directory path.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
