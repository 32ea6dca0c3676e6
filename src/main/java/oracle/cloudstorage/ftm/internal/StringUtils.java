package oracle.cloudstorage.ftm.internal;

import java.util.Locale;

/**
 * String helpers for object names, metadata keys and header values.
 */
public class StringUtils {

    private static final String[] META_DATA_KEY_PREFIXES = { MetadataUtils.OBJ_META_DATA_KEY_PREFIX,
            MetadataUtils.CONTAINER_META_DATA_KEY_PREFIX, MetadataUtils.ACCOUNT_META_DATA_KEY_PREFIX };

    /**
     * Turns Windows separators into forward slashes, e.g. "sub\a.txt" becomes "sub/a.txt".
     */
    public static String convertToUnixPath(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    /**
     * Drops leading slashes, e.g. "/sub/a.txt" becomes "sub/a.txt".
     */
    public static String trimLeadingSlash(String path) {
        String ret = path;
        while (ret != null && ret.startsWith("/")) {
            ret = ret.substring(1);
        }
        return ret;
    }

    /**
     * Strips a leading x-object-meta-, x-container-meta- or x-account-meta- (in any case) from a
     * metadata key, e.g. "x-object-meta-color" becomes "color". Other keys are returned as given.
     */
    public static String trimMetadataKeyPrefix(String key) {
        if (key == null) {
            return null;
        }
        String lowerKey = key.toLowerCase(Locale.US);
        for (String prefix : META_DATA_KEY_PREFIXES) {
            if (lowerKey.startsWith(prefix)) {
                return key.substring(prefix.length());
            }
        }
        return key;
    }

    /**
     * Strips surrounding double quotes, e.g. an ETag "\"abc\"" becomes "abc". Null stays null.
     */
    public static String trimQuotes(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
