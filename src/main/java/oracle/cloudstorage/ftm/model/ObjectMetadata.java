package oracle.cloudstorage.ftm.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Metadata of a {@link CloudObject}: custom (x-object-meta-*) and system metadata, keyed by
 * header name.
 */
public class ObjectMetadata {

    /** Never null. */
    private final Map<String, String> customMetadata = new HashMap<String, String>();
    /** Never null. */
    private final Map<String, String> systemMetadata = new HashMap<String, String>();

    /**
     * Returns the live map, which callers fill.
     */
    public Map<String, String> getCustomMetadata() {
        return customMetadata;
    }

    /**
     * Returns the live map, which callers fill.
     */
    public Map<String, String> getSystemMetadata() {
        return systemMetadata;
    }

    @Override
    public String toString() {
        return "ObjectMetadata [customMetadata=" + customMetadata + ", systemMetadata=" + systemMetadata + "]";
    }
}
