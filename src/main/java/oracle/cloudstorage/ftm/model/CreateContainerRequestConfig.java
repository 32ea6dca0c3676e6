package oracle.cloudstorage.ftm.model;

import java.util.HashMap;
import java.util.Map;

import oracle.cloudstorage.ftm.CloudStorageClass;

/**
 * {@code CreateContainerRequestConfig} encapsulate properties of a container to be created by createContainer() request.
 * 
 *
 */
public class CreateContainerRequestConfig implements Cloneable {

    /**
     * Name of the container.
     */
    private String         containerName;

    /**
     * Storage Class of the container (Standard or Archive).
     */
    private CloudStorageClass storageClass                = CloudStorageClass.Standard;

    /**
     * Server-Side Encryption Policy.
     */
    private String         serverSideEncryptionPolicy;

    /**
     * Optional custom-metadata to be used/passed later while getting transfers using the container.
     */
    private Map<String, String> customMetadata            = new HashMap<String, String>();

    /**
     * Optional system-metadata to be used/passed later while getting transfers using the container.
     */
    private Map<String, String> systemMetadata            = new HashMap<String, String>();

    /**
     * Optional Replication Policy.
     */
    private ContainerReplicationPolicyRequestConfig   containerReplicationPolicyRequestConfig;

    /**
     * Gets name of the container to be created.
     * 
     * @return
     */
    public String getContainerName() {
        return containerName;
    }

    /**
     * Sets name of the container.
     * 
     * @param container
     */
    public void setContainerName(String container) {
        this.containerName = container;
    }

    /**
     * CloudStorageClass (Standard/Archive) of this container.
     * 
     * @return
     */
    public CloudStorageClass getStorageClass() {
        return storageClass;
    }

    /**
     * Sets CloudStorageClass (Standard/Archive) of this container.
     * 
     * @param storageClass
     */
    public void setStorageClass(CloudStorageClass storageClass) {
        this.storageClass = storageClass;
    }

    /**
     * Gets Server Side Encryption policy for this container.
     * 
     * @return
     */
    public String getServerSideEncryptionPolicy() {
        return serverSideEncryptionPolicy;
    }

    /**
     * Sets Server Side Encryption policy.
     * 
     * @param serverSideEncryptionPolicy
     */
    public void setServerSideEncryptionPolicy(String serverSideEncryptionPolicy) {
        this.serverSideEncryptionPolicy = serverSideEncryptionPolicy;
    }

    /**
     * Gets the {@link ContainerReplicationPolicyRequestConfig}.
     * 
     * @return 
     */
    public ContainerReplicationPolicyRequestConfig getContainerReplicationPolicyRequestConfig() {
        return containerReplicationPolicyRequestConfig;
    }

    /**
     * Sets the {@link ContainerReplicationPolicyRequestConfig}.
     * 
     * @param containerReplicationPolicyRequestConfig
     */
    public void setContainerReplicationPolicyRequestConfig(ContainerReplicationPolicyRequestConfig containerReplicationPolicyRequestConfig) {
        this.containerReplicationPolicyRequestConfig = containerReplicationPolicyRequestConfig;
    }

    /**
     * Gets custom metadata for this transfer.
     * 
     * @return
     */
    public Map<String, String> getCustomMetadata() {
        // Returns the live map, not a copy, so entries a caller puts into it become part of this
        // config and of any later clone.
        return customMetadata;
    }
     
    /**
     * Sets custom metadata for particular transfer.
     * 
     * @param metadata
     */
    public void setCustomMetadata(Map<String, String> metadata) {
        // A null argument is ignored and the current map stays, so getCustomMetadata() never
        // returns null. A non-null map is kept by reference, so later changes made by the caller
        // show through here.
        if (metadata != null) {
            this.customMetadata = metadata;
        }
    }  
    
    /**
     * Gets system metadata for this transfer.
     * 
     * @return
     */
    public Map<String, String> getSystemMetadata() {
        return systemMetadata;
    }
     
    /**
     * Sets system metadata for particular transfer.
     * 
     * @param metadata
     */
    public void setSystemMetadata(Map<String, String> metadata) {
        // Same rule as setCustomMetadata: null keeps the current map, and a given map is kept by
        // reference rather than copied.
        if (metadata != null) {
            this.systemMetadata = metadata;
        }
    }    
    
    @Override
    public CreateContainerRequestConfig clone() {
        // Builds a fresh instance instead of calling super.clone(), so the copy gets its own
        // metadata maps rather than sharing this object's. The name, policy string and storage
        // class are shared as they are, and a null storage class set earlier stays null in the
        // copy.
        CreateContainerRequestConfig ret;
        ret = new CreateContainerRequestConfig();
        ret.setContainerName(containerName);
        ret.setStorageClass(storageClass);
        ret.setServerSideEncryptionPolicy(this.serverSideEncryptionPolicy);
        // The replication policy is cloned so that edits to the copy's policy leave this one
        // untouched. A null policy stays null rather than failing on clone().
        if (containerReplicationPolicyRequestConfig != null) {
            ret.setContainerReplicationPolicyRequestConfig(containerReplicationPolicyRequestConfig.clone());
        }
        // Entries are copied into the new object's own maps, so keys added to or removed from
        // either side are not seen by the other.
        ret.getCustomMetadata().putAll(customMetadata);
        ret.getSystemMetadata().putAll(systemMetadata);        
        return ret;
    }

}
