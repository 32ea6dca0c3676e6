/*
 * Holds what is known about one stored object: its name, owning container, dates, size, ETag,
 * content type and large-object markers, plus one ObjectMetadata created with the object. Every
 * field except the metadata is set through a plain setter with no checks, so values stay whatever
 * the caller passed.
 */
package oracle.cloudstorage.ftm.model;

import java.util.Date;

/**
 * An object in a container: its name, dates, size, ETag, content type, large-object manifest
 * information and metadata.
 */
public class CloudObject {

    private String name;
    private String container;
    private Date lastModifiedDate;
    private Date creationDate;
    /**
     * The size in bytes as set by the caller; 0 until set.
     */
    private long contentLength;
    /**
     * Kept exactly as given, so it may still carry the quotes a service header uses.
     */
    private String eTag;
    private String contentType;
    /** The x-object-manifest value of a dynamic large object; null otherwise. */
    private String manifest;
    /** True for a static large object. */
    private boolean slo;
    /** Never null. */
    private final ObjectMetadata objectMetadata = new ObjectMetadata();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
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

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getManifest() {
        return manifest;
    }

    /**
     * Setting a manifest does not change the slo flag; nothing keeps the two markers apart, so
     * both can be set.
     */
    public void setManifest(String manifest) {
        this.manifest = manifest;
    }

    public boolean isSLO() {
        return slo;
    }

    public void setSLO(boolean slo) {
        this.slo = slo;
    }

    /**
     * Returns the live metadata object.
     */
    public ObjectMetadata getObjectMetadata() {
        // With no setter, the metadata maps are filled by changing this object in place.
        return objectMetadata;
    }

    @Override
    public String toString() {
        // Lists every field, including the nested metadata.
        return "CloudObject [name=" + name + ", container=" + container + ", lastModifiedDate="
            + lastModifiedDate + ", creationDate=" + creationDate + ", contentLength=" + contentLength
            + ", eTag=" + eTag + ", contentType=" + contentType + ", manifest=" + manifest + ", slo=" + slo
            + ", objectMetadata=" + objectMetadata + "]";
    }
}
