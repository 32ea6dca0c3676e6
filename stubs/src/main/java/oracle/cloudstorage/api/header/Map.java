// Stand-in for the object-storage client library: the header map of requests and replies.
package oracle.cloudstorage.api.header;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Headers by name. Names are stored in lower case; lookups ignore case and also accept a
 * {@link Header} constant, which stands for its key.
 */
public class Map extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public Map() {
        super();
    }

    /** Adds or replaces a header. */
    public String put(Header header) {
        return put(header.key, header.getValue());
    }

    /** Adds or replaces a header. */
    public void setHeader(Header header) {
        put(header);
    }

    @Override
    public String put(String name, String value) {
        return super.put(normalize(name), value);
    }

    @Override
    public void putAll(java.util.Map<? extends String, ? extends String> map) {
        for (java.util.Map.Entry<? extends String, ? extends String> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public String get(Object key) {
        return super.get(normalize(key));
    }

    @Override
    public String getOrDefault(Object key, String defaultValue) {
        return super.getOrDefault(normalize(key), defaultValue);
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(normalize(key));
    }

    @Override
    public String remove(Object key) {
        return super.remove(normalize(key));
    }

    private static String normalize(Object key) {
        if (key instanceof Header) {
            return ((Header) key).key;
        }
        if (key instanceof String) {
            return ((String) key).toLowerCase(Locale.ROOT);
        }
        return key == null ? null : key.toString().toLowerCase(Locale.ROOT);
    }
}
