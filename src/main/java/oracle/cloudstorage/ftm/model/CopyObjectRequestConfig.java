package oracle.cloudstorage.ftm.model;

import java.util.HashMap;
import java.util.Map;

import oracle.cloudstorage.ftm.internal.MetadataUtils;

/**
 * Configuration for copying/replacing object metadata.  Setting metadata has
 * the following behaviors:
 * 1) By default, only the Content-type is set from the source
 * 2) System metadata specified will modify existing metadata
 * 3) System metadata with empty map value or containing a key with null value,
 * will remove that metadata, except for Content-Type
 * 4) Custom metadata specified and freshMetadataRequested is false, the
 * resulting custom metadata is a merge of custom metadata in the source and
 * this request, where common keys are overwritten by this request
 * 5) Custom metadata specified and freshMetadataRequested is true, the
 * resulting metadata is the metadata specified here
 *
 */
public class CopyObjectRequestConfig implements Cloneable {

    /*
     * The segments container name to be used for target object. This property
     * will be used only when the target object is an SLO, otherwise, this
     * property will be ignored. If this property is not set for the target
     * SLO object, client library appends "_segments" to container name of
     * target SLO object and use it as target segments container name. Note
     * that target segments container will be created if it does not exist.
     */
    private String targetSegmentsContainerName;

    /*
     * Indicates whether custom metadata of source object should be discarded
     * and instead fresh custom metadata specified in this request should be
     * used.
     */
    private boolean freshMetadataRequested;

    /*
     * Custom metadata key value pairs needed to be applied on the target
     * object. Note that only the values specified in this property will be
     * used to apply custom metadata on the target object, i.e. custom
     * metadata present in source object will be ignored. If this property
     * is not set, it implies custom metadata from source object will be used.
     */
    private Map<String, String> customMetadata = new HashMap<String, String>();

    /*
     * System metadata key value pairs to be applied on the target object.
     * This will modify existing system metadata, or remove system metadata
     * if it is supplied with an empty map value or containing a key with
     * null value.  Setting the content-type will have no affect.  Note that
     * content-type is never copied from the source object unless this property
     * is explicitly populated.  By default, content-type will be populated
     * based on the target container and object name.
     */
    private Map<String, String> systemMetadata = new HashMap<String, String>();

    /**
     * @return the targetSegmentsContainerName
     */
    public String getTargetSegmentsContainerName() {
        return targetSegmentsContainerName;
    }

    /**
     * @param targetSegmentsContainerName the targetSegmentsContainerName to set
     */
    public void setTargetSegmentsContainerName(String targetSegmentsContainerName) {
        this.targetSegmentsContainerName = targetSegmentsContainerName;
    }

    /**
     * @return the freshMetadataRequested
     */
    public boolean isFreshMetadataRequested() {
        // Defaults to false.
        return freshMetadataRequested;
    }

    /**
     * @param freshMetadataRequested the freshMetadataRequested to set
     */
    public void setFreshMetadataRequested(boolean freshMetadataRequested) {
        this.freshMetadataRequested = freshMetadataRequested;
    }

    /**
     * @return the values specified in this property will be used to apply
     * custom metadata on the target object
     */
    public Map<String, String> getCustomMetadata() {
        // Returns the field itself, so edits to the returned map change this config.
        return customMetadata;
    }

    /**
     * @param customMetadata will apply on the target object
     */
    public void setCustomMetadata(Map<String, String> customMetadata) {
        // Stores whatever MetadataUtils.cloneMetadata returns for the argument.
        this.customMetadata = MetadataUtils.cloneMetadata(customMetadata);
    }

    /**
     * @return the system metadata to be applied to the target object
     */
    public Map<String, String> getSystemMetadata() {
        // Returns the field itself, so edits to the returned map change this config.
        return systemMetadata;
    }

    /**
     * @param systemMetadata to be applied to the target object
     */
    public void setSystemMetadata(Map<String, String> systemMetadata) {
        // Stores whatever MetadataUtils.cloneMetadata returns for the argument.
        this.systemMetadata = MetadataUtils.cloneMetadata(systemMetadata);
    }

    /**
     * @return a new instance of CopyObjectRequestConfig
     */
    @Override
    public CopyObjectRequestConfig clone() {
        // Built through the setters, so each metadata map passes through cloneMetadata twice: once
        // here and once inside the setter.
        CopyObjectRequestConfig reqConfig = new CopyObjectRequestConfig();
        reqConfig.setTargetSegmentsContainerName(this.targetSegmentsContainerName);
        reqConfig.setFreshMetadataRequested(this.freshMetadataRequested);
        reqConfig.setCustomMetadata(MetadataUtils.cloneMetadata(this.customMetadata));
        reqConfig.setSystemMetadata(MetadataUtils.cloneMetadata(this.systemMetadata));

        return reqConfig;
    }

    @Override
    public String toString() {
        // Prints both metadata maps in full.
        return "CopyObjectRequestConfig [targetSegmentsContainerName="
                + targetSegmentsContainerName + ", freshMetadataRequested="
                + freshMetadataRequested + ", customMetadata="
                + customMetadata + ", systemMetadata="
                + systemMetadata + "]";
    }

} // class CopyObjectRequestConfig
