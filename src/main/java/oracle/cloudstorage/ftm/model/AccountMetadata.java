package oracle.cloudstorage.ftm.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of a {@link CloudAccount}: quota, policies and custom metadata.
 */
public class AccountMetadata {

    /** Stays 0 when the account has no quota header. */
    private long quotaBytes;
    private String policyGeoreplication;
    private String policyArchive;
    /** Never null. */
    private Map<String, String> customMetadata = new HashMap<String, String>();

    public long getQuotaBytes() {
        return quotaBytes;
    }

    public void setQuotaBytes(long quotaBytes) {
        this.quotaBytes = quotaBytes;
    }

    public String getPolicyGeoreplication() {
        return policyGeoreplication;
    }

    public void setPolicyGeoreplication(String policyGeoreplication) {
        this.policyGeoreplication = policyGeoreplication;
    }

    public String getPolicyArchive() {
        return policyArchive;
    }

    public void setPolicyArchive(String policyArchive) {
        this.policyArchive = policyArchive;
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

    @Override
    public String toString() {
        return "AccountMetadata [quotaBytes=" + quotaBytes + ", policyGeoreplication=" + policyGeoreplication
            + ", policyArchive=" + policyArchive + ", customMetadata=" + customMetadata + "]";
    }
}
