// Stand-in for the object-storage client library: the raw HTTP response of one exchange.
package oracle.cloudstorage.api.request.processor;

import java.io.IOException;
import java.io.InputStream;

import oracle.cloudstorage.api.header.Map;

/** The raw result of one HTTP exchange, as StandardSender returns it. */
public interface IResponse {

    int getStatusCode();

    /** The reason phrase of the status line, may be null. */
    String getReasonPhrase();

    /** Every response header, names in lower case. */
    Map getHeaders();

    /** The whole body; reads it first if it is still a stream. */
    byte[] getBody() throws IOException;

    /** The body as a stream (the live connection stream if it was not read yet). */
    InputStream getBodyStream();

    /** Bytes of request body sent on the wire. */
    long getBytesSent();

    /** Lower-case hex MD5 of the request body sent on the wire. */
    String getMd5Sent();
}
