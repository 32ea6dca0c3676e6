// Stand-in for the object-storage client library: the body of a request.
package oracle.cloudstorage.api.request.processor;

import java.io.IOException;
import java.io.InputStream;

/** The body of a request. */
public interface IContent {

    /** Length in bytes, -1 if unknown (a stream). */
    long getLength();

    /** The body for one attempt. Not closed by the sender. */
    InputStream getStream() throws IOException;

    /**
     * Prepares the body to be sent again. A stream that was already read is reset(); when it
     * cannot be, this throws and the request cannot be resent.
     */
    void rewind() throws IOException;
}
