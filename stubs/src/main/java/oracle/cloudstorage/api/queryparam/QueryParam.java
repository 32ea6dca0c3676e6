// Stand-in for the object-storage client library: a URL query parameter.
package oracle.cloudstorage.api.queryparam;

/**
 * A query parameter name with an optional value. The constants carry only a name;
 * {@link #provide(String)} gives a parameter with a value. A null value is sent as a bare
 * flag ({@code ?repPolicy}). Values are sent as given: callers pass them already URL-encoded
 * (queryparam.Map.encode() does it for raw values).
 */
public class QueryParam {

    public static final QueryParam prefix = new QueryParam("prefix", null);
    public static final QueryParam marker = new QueryParam("marker", null);
    public static final QueryParam limit = new QueryParam("limit", null);
    public static final QueryParam endMarker = new QueryParam("end_marker", null);
    public static final QueryParam delimiter = new QueryParam("delimiter", null);
    public static final QueryParam path = new QueryParam("path", null);
    public static final QueryParam multipartManifest = new QueryParam("multipart-manifest", null);
    public static final QueryParam repPolicy = new QueryParam("repPolicy", null);
    public static final QueryParam replicationPolicies = new QueryParam("replicationPolicies", null);
    public static final QueryParam extractArchive = new QueryParam("extract-archive", null);

    private final String name;
    private final String value;

    protected QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** This parameter name with the given value (null for a bare flag). */
    public QueryParam provide(String value) {
        return new QueryParam(name, value);
    }

    /** {@code name} or {@code name=value}. */
    @Override
    public String toString() {
        return value == null ? name : name + "=" + value;
    }
}
