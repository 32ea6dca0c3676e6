// Stand-in for the object-storage client library: an ordered list of query parameters.
package oracle.cloudstorage.api.queryparam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Query parameters in the order they were added. A name may occur more than once; all
 * occurrences are sent.
 */
public class Map implements Iterable<QueryParam> {

    private final List<QueryParam> params = new ArrayList<>();

    public Map() {
    }

    public void put(QueryParam param) {
        params.add(param);
    }

    public void putAll(Map other) {
        params.addAll(other.params);
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    @Override
    public Iterator<QueryParam> iterator() {
        return params.iterator();
    }

    /** A copy with every value URL-encoded (UTF-8, a space as %20). */
    public Map encode() {
        Map encoded = new Map();
        for (QueryParam p : params) {
            encoded.put(p.getValue() == null ? p : p.provide(encodeValue(p.getValue())));
        }
        return encoded;
    }

    /** The query string without the leading '?': {@code a=1&b}. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        for (QueryParam p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(p.toString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toQueryString();
    }

    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
