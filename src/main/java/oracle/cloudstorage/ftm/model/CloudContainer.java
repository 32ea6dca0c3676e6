package oracle.cloudstorage.ftm.model;

import java.util.Date;

import oracle.cloudstorage.ftm.CloudStorageClass;

/**
 * A container: its name, dates, storage class, encryption policy, usage counters and metadata.
 */
public class CloudContainer {

    private String name;
    private Date lastModifiedDate;
    private Date creationDate;
    /** Always the name of a {@link CloudStorageClass} constant: "Standard" or "Archive". */
    private String storageClass = CloudStorageClass.Standard.toString();
    /** Null when the container has no server-side encryption policy. */
    private String serverSideEncryptionPolicy;
    private long bytesUsed;
    private long objectCount;
    /** Never null. */
    private final ContainerMetadata metadata = new ContainerMetadata();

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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Returns "Standard" or "Archive", so the value can be passed to
     * {@link CloudStorageClass#valueOf(String)}.
     */
    public String getStorageClass() {
        return storageClass;
    }

    /**
     * Takes the raw storage class header value. "archive" in any case gives "Archive"; anything
     * else, including null, gives "Standard".
     */
    public void setStorageClass(String storageClass) {
        if (CloudStorageClass.Archive.toString().equalsIgnoreCase(storageClass)) {
            this.storageClass = CloudStorageClass.Archive.toString();
        } else {
            this.storageClass = CloudStorageClass.Standard.toString();
        }
    }

    public String getServerSideEncryptionPolicy() {
        return serverSideEncryptionPolicy;
    }

    public void setServerSideEncryptionPolicy(String serverSideEncryptionPolicy) {
        this.serverSideEncryptionPolicy = serverSideEncryptionPolicy;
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

    /**
     * Returns the live metadata object.
     */
    public ContainerMetadata getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "CloudContainer [name=" + name + ", lastModifiedDate=" + lastModifiedDate + ", creationDate="
            + creationDate + ", storageClass=" + storageClass + ", serverSideEncryptionPolicy="
            + serverSideEncryptionPolicy + ", bytesUsed=" + bytesUsed + ", objectCount=" + objectCount
            + ", metadata=" + metadata + "]";
    }
}
