package oracle.cloudstorage.ftm.internal;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cloudstorage.api.header.Header;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataUtils {

    final static Logger logger = LoggerFactory.getLogger(MetadataUtils.class);

    public static final String OBJ_META_DATA_KEY_PREFIX = "x-object-meta-";
    public static final String CONTAINER_META_DATA_KEY_PREFIX = "x-container-meta-";
    public static final String ACCOUNT_META_DATA_KEY_PREFIX = "x-account-meta-";
            
    public static final String CONTAINER_METADATA_SSE_POLICY_HEADER_KEY = "X-Server-Side-Encryption";
    public static final String CONTAINER_METADATA_SSE_POLICY_NONE = "NONE";
    public static final String CONTAINER_METADATA_SSE_POLICY_BASE_ENCRYPTION = "BASE_ENCRYPTION";
    
    /**
     * Merge user supplied custom metadata into the existing custom metadata key-value map.
     * 
     * @param customMetadataInput
     *            The user-supplied custom metadata.
     * @param currentCustomMetadata
     *            The current custom metadata key-value map of an object.
     * @param keyPrefix
     *            Type specific key prefix (custom metadata key is prefixed with: x-object-meta-, x-container-meta- or x-account-meta-)
     * @return The merged custom metadata key-value map.
     */
    public static Map<String, String> mergeCustomMetadata(Map<String, String> customMetadataInput,
            Map<String, String> currentCustomMetadata, String keyPrefix) {

        // Input entries win over current ones. Current keys are only lowercased, not prefixed, so
        // they must already carry the prefix to be overridden. For example, input {"Color":"red"}
        // with "x-object-meta-" becomes "x-object-meta-color".
        Map<String, String> normInputMetadata = normalizedKeyCustomMetadata(customMetadataInput, keyPrefix);
        Map<String, String> mergedCustomMetadata = new HashMap<>();
        mergedCustomMetadata.putAll(normInputMetadata);

        for (Map.Entry<String, String> entry : currentCustomMetadata.entrySet()) {
            // If two current keys differ only by case, whichever is iterated last wins.
            String metakey = entry.getKey().toLowerCase();
            if (!normInputMetadata.containsKey(metakey)) {
                mergedCustomMetadata.put(metakey, entry.getValue());
            }
        }

        return mergedCustomMetadata;
    }

    /**
     * Merge user supplied system metadata into the existing system metadata key-value map.
     * 
     * Note: "etag" gets removed after merge.
     * 
     * @param systemMetadataInput
     *            The user-supplied system metadata.
     * @param currentSystemMetadata
     *            The current system metadata key-value map of an object.
     * @return The merged system metadata key-value map.
     */
    public static Map<String, String> mergeSystemMetadata(Map<String, String> systemMetadataInput, Map<String, String> currentSystemMetadata) {

        Map<String, String> normInputMetadata = normalizedKeySystemMetadata(systemMetadataInput);
        Map<String, String> mergedSystemMetadata = new HashMap<>();
        mergedSystemMetadata.putAll(normInputMetadata);

        for (Map.Entry<String, String> entry : currentSystemMetadata.entrySet()) {
            String metakey = entry.getKey().toLowerCase();

            if (!normInputMetadata.containsKey(metakey)) {
                String value = entry.getValue();
                // strip a trailing ";charset=..." from the content type
                if (metakey.equals("content-type")) {
                    // For example, "text/plain;charset=UTF-8" becomes "text/plain". This applies
                    // only to kept current values, not input, and the match is case-sensitive with
                    // no space before "charset".
                    if (value.contains(";charset=")) {
                        value = value.substring(0, value.indexOf(";charset="));
                    }
                }
                mergedSystemMetadata.put(metakey, value);
            }
        }
        // "etag" is always dropped, even when the caller supplied it.
        if (mergedSystemMetadata.containsKey("etag")) {
            mergedSystemMetadata.remove("etag");
        }
        return mergedSystemMetadata;
    }

    /**
     * Normalize a custom metadata key (from user input). 
     * Remove user provided prefix.
     * Add type specific prefix (custom metadata key is prefixed with: x-object-meta-, x-container-meta- or x-account-meta-).
     * 
     * @param customMetadata
     *            The custom metadata key-value map.
     * @param keyPrefix
     *            Type specific key prefix (custom metadata key is prefixed with: x-object-meta-, x-container-meta- or x-account-meta-)
     * @return The normalized metadata key-value map.
     */
    public static Map<String, String> normalizedKeyCustomMetadata(Map<String, String> customMetadata, String keyPrefix) {

        Map<String, String> ret = new HashMap<>();

        if (customMetadata == null) {
            return ret;
        }

        for (Map.Entry<String, String> entry : customMetadata.entrySet()) {

            // "My_Key" becomes "my-key" before the type prefix is added. Keys such as "a_b" and
            // "A-B" collapse to one entry, and the last one iterated wins.
            String newKey = entry.getKey().toLowerCase().replaceAll("_", "-");
            newKey = keyPrefix + StringUtils.trimMetadataKeyPrefix(newKey);
            ret.put(newKey, entry.getValue());
        }

        return ret;
    }

    /**
     * Normalize a system metadata key (from user input).  
     * 
     * @param systemMetadata
     *            The system metadata key-value map.
     * @return The normalized metadata key-value map.
     */
    public static Map<String, String> normalizedKeySystemMetadata(Map<String, String> systemMetadata) {

        Map<String, String> ret = new HashMap<>();
        if (systemMetadata == null) {
            return ret;
        }
        for (Map.Entry<String, String> entry : systemMetadata.entrySet()) {
            // As with custom keys, "Content_Type" becomes "content-type", and colliding keys keep
            // the last value iterated.
            ret.put(entry.getKey().toLowerCase().replaceAll("_", "-"), entry.getValue());
        }

        return ret;
    }

    /**
     * Clones a metadata key-value map.
     * 
     * @param metadata
     *            The metadata key-value map.
     * @return The cloned metadata key-value map.
     */
    public static Map<String, String> cloneMetadata(Map<String, String> metadata) {
        Map<String, String> ret = new HashMap<>();

        // A null map gives null here, whereas the normalize methods return an empty map. Only the
        // map is copied, not its values.
        if (metadata == null) {
            return null;
        }

        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            ret.put(entry.getKey(), entry.getValue());
        }

        return ret;
    }
    
    /**
     * Encode the value of a metadata key-value map.
     * 
     * @param metadata
     *            The metadata key-value map.
     */
    public static void encodeMetadata(Map<String, String> metadata) {
        if (metadata == null || metadata.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            // Replacing the value of an existing key is not a structural change, so this does not
            // throw ConcurrentModificationException. Calling this twice encodes the values twice.
            metadata.put(entry.getKey(), RestApiUtils.uriEncode(entry.getValue()));
        }
    }
    
    /**
     * Merge encryption information into the existing metadata key-value map.
     * 
     * @param metadata
     *            The existing metadata key-value map.
     * @param currentEncryptionMetadata
     *            The current encryption information key-value map.
     */
    public static void mergeEncryptionMetadata(Map<String, String> metadata, Map<String, String> currentEncryptionMetadata) {
        // Only these five keys are copied, and they are matched exactly and case-sensitively.
        List<String> encryptionKeys = Arrays.asList(Header.digest.key, Header.digestKey1.key, Header.digestKey2.key, Header.envelopeKey1.key, Header.envelopeKey2.key);

        // An empty target map receives nothing, even when encryption data exists.
        if (metadata == null || metadata.isEmpty() || 
            currentEncryptionMetadata == null || currentEncryptionMetadata.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : currentEncryptionMetadata.entrySet()) {
            if (encryptionKeys.contains(entry.getKey())) {
                metadata.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
