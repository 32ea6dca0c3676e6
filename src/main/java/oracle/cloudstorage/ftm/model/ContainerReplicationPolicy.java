package oracle.cloudstorage.ftm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The replication policy of a container, as returned by the service. The request-side
 * counterpart is {@link ContainerReplicationPolicyRequestConfig}.
 */
public class ContainerReplicationPolicy {

    private String mode;
    private ReplicationRegion sourceRegion;
    /** Never null. */
    private final List<ReplicationRegion> targetRegions = new ArrayList<ReplicationRegion>();
    /** Never null. */
    private final List<ReplicationRegion> externalSourceRegions = new ArrayList<ReplicationRegion>();
    /** Never null. */
    private final List<ReplicationRegion> externalTargetRegions = new ArrayList<ReplicationRegion>();

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ReplicationRegion getSourceRegion() {
        return sourceRegion;
    }

    public void setSourceRegion(ReplicationRegion sourceRegion) {
        this.sourceRegion = sourceRegion;
    }

    /**
     * Returns the live list, which callers fill.
     */
    public List<ReplicationRegion> getTargetRegions() {
        return targetRegions;
    }

    /**
     * Returns the live list, which callers fill.
     */
    public List<ReplicationRegion> getExternalSourceRegions() {
        return externalSourceRegions;
    }

    /**
     * Returns the live list, which callers fill.
     */
    public List<ReplicationRegion> getExternalTargetRegions() {
        return externalTargetRegions;
    }

    /**
     * A region taking part in the replication: its name and URL.
     */
    public static class ReplicationRegion {
        private final String name;
        private final String url;

        public ReplicationRegion(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "ReplicationRegion [name=" + name + ", url=" + url + "]";
        }
    } // class ReplicationRegion

    @Override
    public String toString() {
        return "ContainerReplicationPolicy [mode=" + mode + ", sourceRegion=" + sourceRegion
            + ", targetRegions=" + targetRegions + ", externalSourceRegions=" + externalSourceRegions
            + ", externalTargetRegions=" + externalTargetRegions + "]";
    }
}
