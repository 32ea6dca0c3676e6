// Stand-in for the object-storage client library: a request or reply header (name and value).
package oracle.cloudstorage.api.header;

import java.util.Locale;

/**
 * A header name with an optional value. The constants carry only a name (their {@link #key});
 * {@code provide(..)} gives a header with a value.
 */
public class Header {

    public static final Header eTag = new Header("etag", null);
    public static final Header contentType = new Header("content-type", null);
    public static final Header contentLength = new Header("content-length", null);
    public static final Header lastModified = new Header("last-modified", null);
    public static final Header dynamicLargeObjectManifest = new Header("x-object-manifest", null);
    public static final Header containerQuotaBytes = new Header("x-container-meta-quota-bytes", null);
    public static final Header containerQuotaCount = new Header("x-container-meta-quota-count", null);

    // Client-side encryption metadata written on encrypted PUTs (see cipher.RSAEnvelopeCipher).
    public static final Header digest = new Header("x-object-meta-digest", null);
    public static final Header digestKey1 = new Header("x-object-meta-digestkey1", null);
    public static final Header digestKey2 = new Header("x-object-meta-digestkey2", null);
    public static final Header envelopeKey1 = new Header("x-object-meta-envelopekey1", null);
    public static final Header envelopeKey2 = new Header("x-object-meta-envelopekey2", null);

    // Used by the stand-in itself.
    public static final Header authToken = new Header("x-auth-token", null);
    public static final Header storageUser = new Header("x-storage-user", null);
    public static final Header storagePass = new Header("x-storage-pass", null);
    public static final Header storageUrl = new Header("x-storage-url", null);
    public static final Header storageToken = new Header("x-storage-token", null);
    public static final Header copyFrom = new Header("x-copy-from", null);
    public static final Header transId = new Header("x-trans-id", null);

    /** The header name, lower case. */
    public final String key;
    private final String value;

    protected Header(String key, String value) {
        this.key = key == null ? "" : key.toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** This header name with the given value. */
    public Header provide(String value) {
        return new Header(key, value);
    }

    /** This header name with the given number as value. */
    public Header provide(long value) {
        return new Header(key, Long.toString(value));
    }

    public static Header provide(String name, String value) {
        return new Header(name, value);
    }

    public static Header provide(String name, boolean value) {
        return new Header(name, Boolean.toString(value));
    }

    /** Object metadata: {@code x-object-meta-<key>}. */
    public static Header object(String key, String value) {
        return new Header("x-object-meta-" + key, value);
    }

    /** Container metadata: {@code x-container-meta-<key>}. */
    public static Header container(String key, String value) {
        return new Header("x-container-meta-" + key, value);
    }

    @Override
    public String toString() {
        return key + ": " + value;
    }
}
