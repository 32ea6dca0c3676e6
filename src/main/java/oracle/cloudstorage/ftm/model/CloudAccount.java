/*
 * Holds the name, last-modified date and byte, object and container counts of a storage account,
 * plus one AccountMetadata that lives as long as the account.
 */
package oracle.cloudstorage.ftm.model;

import java.util.Date;

/**
 * A storage account: its name, usage counters and metadata.
 */
public class CloudAccount {

    private String name;
    private Date lastModifiedDate;
    /**
     * The counters are plain values, 0 until set; nothing here relates them to the metadata quota.
     */
    private long bytesUsed;
    private long objectCount;
    private long containerCount;
    /** Never null. */
    private final AccountMetadata metadata = new AccountMetadata();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public long getBytesUsed() {
        return bytesUsed;
    }

    public void setBytesUsed(long bytesUsed) {
        this.bytesUsed = bytesUsed;
    }

    public long getObjectCount() {
        return objectCount;
    }

    public void setObjectCount(long objectCount) {
        this.objectCount = objectCount;
    }

    public long getContainerCount() {
        return containerCount;
    }

    public void setContainerCount(long containerCount) {
        this.containerCount = containerCount;
    }

    /**
     * Returns the live metadata object.
     */
    public AccountMetadata getMetadata() {
        // There is no setter, so the metadata is filled by changing this object in place.
        return metadata;
    }

    @Override
    public String toString() {
        // Prints the metadata through its own toString, including its custom metadata map.
        return "CloudAccount [name=" + name + ", lastModifiedDate=" + lastModifiedDate + ", bytesUsed="
            + bytesUsed + ", objectCount=" + objectCount + ", containerCount=" + containerCount
            + ", metadata=" + metadata + "]";
    }
}
