// Stand-in for the object-storage client library: what every reply offers.
package oracle.cloudstorage.api;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.reply.ReplyContext;

/** The reply to a request. */
public interface IReply {

    /** True for a 2xx status. */
    boolean isSuccessful();

    Status getStatus();

    /** Every response header; names in lower case, lookups ignore case. */
    Map getHeaders();

    /** A header value (name case ignored), null if absent. */
    String getHeader(String name);

    String getHeader(Header header);

    /** The service's error text, else the reason phrase; never null. */
    String getMessage();

    ReplyContext getContext();
}
