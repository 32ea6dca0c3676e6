package oracle.cloudstorage.ftm.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of a {@link CloudContainer}: quotas, ACLs, custom and system metadata.
 */
public class ContainerMetadata {

    /** Stays 0 when the container has no quota header. */
    private long quotaBytes;
    /** Stays 0 when the container has no quota header. */
    private long quotaCount;
    private String readAcl;
    private String writeAcl;
    /** Never null. */
    private Map<String, String> customMetadata = new HashMap<String, String>();
    /** Never null. */
    private final Map<String, String> systemMetadata = new HashMap<String, String>();

    public long getQuotaBytes() {
        return quotaBytes;
    }

    public void setQuotaBytes(long quotaBytes) {
        this.quotaBytes = quotaBytes;
    }

    public long getQuotaCount() {
        return quotaCount;
    }

    public void setQuotaCount(long quotaCount) {
        this.quotaCount = quotaCount;
    }

    public String getReadAcl() {
        return readAcl;
    }

    public void setReadAcl(String readAcl) {
        this.readAcl = readAcl;
    }

    public String getWriteAcl() {
        return writeAcl;
    }

    public void setWriteAcl(String writeAcl) {
        this.writeAcl = writeAcl;
    }

    /**
     * Custom metadata, keyed by header name. Returns the live map.
     */
    public Map<String, String> getCustomMetadata() {
        return customMetadata;
    }

    /**
     * Keeps the given map; null gives an empty map.
     */
    public void setCustomMetadata(Map<String, String> customMetadata) {
        this.customMetadata = customMetadata != null ? customMetadata : new HashMap<String, String>();
    }

    /**
     * System metadata, keyed by header name. Returns the live map, which callers fill.
     */
    public Map<String, String> getSystemMetadata() {
        return systemMetadata;
    }

    @Override
    public String toString() {
        return "ContainerMetadata [quotaBytes=" + quotaBytes + ", quotaCount=" + quotaCount + ", readAcl="
            + readAcl + ", writeAcl=" + writeAcl + ", customMetadata=" + customMetadata
            + ", systemMetadata=" + systemMetadata + "]";
    }
}
