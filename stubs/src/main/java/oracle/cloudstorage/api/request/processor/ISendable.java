// Stand-in for the object-storage client library: what StandardSender needs to send a request.
package oracle.cloudstorage.api.request.processor;

import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.request.Method;

/**
 * A request ready to send. StandardSender uses only these members, so any implementation
 * (for example one that rewrites the URL) can be sent.
 */
public interface ISendable {

    /** The full URL, query string included. */
    String getUrl();

    /** The live header map; changes made before sending are sent. */
    Map getHeaders();

    Method getMethod();

    /** The body, null for none. */
    IContent getContent();

    /** Chunk size for streamed bodies; 0 turns chunked transfer off. */
    int getChunk();

    /** Milliseconds, 0 for no limit. */
    int getConnectTimeout();

    /** Milliseconds, 0 for no limit. */
    int getReadTimeout();
}
