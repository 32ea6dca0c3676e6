package oracle.cloudstorage.ftm.model;

/**
 * Filters for listing containers. Every filter is unset by default.
 */
public class ListContainersRequestConfig {

    private String prefix;
    private String marker;
    /** Integer.MIN_VALUE means unset. Otherwise it must lie within 1..10000. */
    private int limit = Integer.MIN_VALUE;
    private String endMarker;
    private String delimiter;

    public String getPrefix() {
        return prefix;
    }

    /**
     * Lists only containers whose names begin with the prefix.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMarker() {
        return marker;
    }

    /**
     * Lists only containers whose names sort after the marker.
     */
    public void setMarker(String marker) {
        this.marker = marker;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Maximum number of names returned, from 1 to 10000.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getEndMarker() {
        return endMarker;
    }

    /**
     * Lists only containers whose names sort before the end marker.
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
}
