/*
 * Holds one account replication policy as plain string fields plus a list of replicas, with a
 * getter and setter for each string and a nested Replica type for the list entries. Values go in
 * through setters and come back through getters. toString prints every field, and each replica
 * through its own toString. The replica list is created with the object, starts empty rather than
 * null, and is handed out directly by getReplicas, so callers add to that list instead of
 * replacing it.
 */
package oracle.cloudstorage.ftm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A replication policy of the account, with its replicas.
 */
public class ReplicationPolicy {

    /**
     * All six string fields start as null, and the setters store any value, null included, without
     * checks.
     */
    private String description;
    private String displayName;
    private String domainName;
    private String mode;
    private String name;
    private String type;
    /** Never null. */
    private final List<Replica> replicas = new ArrayList<Replica>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the live list, which callers fill.
     */
    public List<Replica> getReplicas() {
        // The field is final and returned as is, so every call gives the same instance. There is
        // no setter, so replicas are added to and removed from this list directly.
        return replicas;
    }

    /**
     * One replica of a replication policy.
     */
    public static class Replica {
        /**
         * Plain strings with no checks; any of them may be null until set, and toString then
         * prints "null" in its place.
         */
        private String displayName;
        private String endpoint;
        private String galaxyName;
        private String role;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getGalaxyName() {
            return galaxyName;
        }

        public void setGalaxyName(String galaxyName) {
            this.galaxyName = galaxyName;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        @Override
        public String toString() {
            return "Replica [displayName=" + displayName + ", endpoint=" + endpoint + ", galaxyName="
                + galaxyName + ", role=" + role + "]";
        }
    } // class Replica

    @Override
    public String toString() {
        // Concatenating the list calls List.toString, which renders each replica with
        // Replica.toString in list order, for example "[Replica [...], Replica [...]]"; an empty
        // list prints as [].
        return "ReplicationPolicy [description=" + description + ", displayName=" + displayName
            + ", domainName=" + domainName + ", mode=" + mode + ", name=" + name + ", type=" + type
            + ", replicas=" + replicas + "]";
    }
}
