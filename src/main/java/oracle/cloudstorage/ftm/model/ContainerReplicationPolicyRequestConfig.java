package oracle.cloudstorage.ftm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for container replication policy
 *
 */
public class ContainerReplicationPolicyRequestConfig implements Cloneable {
    /*
     * The source region of the replication. Ex: SEA
     * If replication is only between two containers within Object Storage, ignore externalSourceRegionUrl
     */
    private String sourceRegion;

    /*
     * The target region for the replication. Ex: EU
     * If replication is only between two containers within Object Storage, ignore externalTargetRegionUrl
     */
    private List<String> targetRegions;

    
    /*
     * The external source region url. For cross-data center replication.
     * Leave this blank if replication is between containers within Object Storage data center.
     */
    private List<String> externalSourceRegionUrls;

    /*
     * the external target region url. For cross-data center replication.
     * Leave this blank if replication is between containers within Object Storage data center.
     */
    private List<String> externalTargetRegionUrls;


    /**
     * Starts with empty lists, never null, which clone() relies on when it calls addAll.
     */
    public ContainerReplicationPolicyRequestConfig() {
        this.targetRegions = new ArrayList<String>();
        this.externalSourceRegionUrls = new ArrayList<String>();
        this.externalTargetRegionUrls = new ArrayList<String>();
    }

    /**
     * The lists are kept by reference, so later changes the caller makes to them show up here.
     */
    public ContainerReplicationPolicyRequestConfig(String sourceRegion,
        List<String> targetRegions, List<String> externalSourceRegionUrls,
        List<String> externalTargetRegionUrls) {
        this.sourceRegion = sourceRegion;
        this.targetRegions = targetRegions;
        this.externalSourceRegionUrls = externalSourceRegionUrls;
        this.externalTargetRegionUrls = externalTargetRegionUrls;
    }
    
    /**
     * Leaves both external URL lists null, unlike the no-argument constructor.
     */
    public ContainerReplicationPolicyRequestConfig(String sourceRegion,
            List<String> targetRegions) {
            this.sourceRegion = sourceRegion;
            this.targetRegions = targetRegions;
    }

    public String getSourceRegion() {
        return sourceRegion;
    }

    public void setSourceRegion(String sourceRegion) {
        this.sourceRegion = sourceRegion;
    }

    /**
     * Returns the live list, not a copy, and it may be null after the two-argument constructor.
     */
    public List<String> getTargetRegions() {
        return targetRegions;
    }

    public void setTargetRegions(List<String> targetRegions) {
        this.targetRegions = targetRegions;
    }

    public List<String> getExternalSourceRegionUrls() {
        return this.externalSourceRegionUrls;
    }

    public void setExternalSourceRegionUrls(
        List<String> externalSourceRegionUrls) {
        this.externalSourceRegionUrls = externalSourceRegionUrls;
    }

    public List<String> getExternalTargetRegionUrls() {
        return this.externalTargetRegionUrls;
    }

    public void setExternalTargetRegionUrls(
        List<String> externalTargetRegionUrls) {
        this.externalTargetRegionUrls = externalTargetRegionUrls;
    }

    @Override
    public ContainerReplicationPolicyRequestConfig clone() {
        // Built through the no-argument constructor so the copy gets its own lists. A null list in
        // this object becomes an empty list in the copy. The strings themselves are shared.
        ContainerReplicationPolicyRequestConfig ret = new ContainerReplicationPolicyRequestConfig();
        ret.setSourceRegion(this.sourceRegion);
        if (this.targetRegions != null) {
            // The null checks are needed because the other constructors and the setters may leave
            // these lists null.
            ret.targetRegions.addAll(this.targetRegions);
        }
        if (this.externalSourceRegionUrls != null) {
            ret.externalSourceRegionUrls.addAll(this.externalSourceRegionUrls);
        }
        if (this.externalTargetRegionUrls != null) {
            ret.externalTargetRegionUrls.addAll(this.externalTargetRegionUrls);
        }
        
        return ret;
    }
} // ContainerReplicationPolicyRequestConfig
