// Stand-in for the object-storage client library: reply to an object GET.
package oracle.cloudstorage.api.get;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import oracle.cloudstorage.api.IReply;

public interface IGetObjectReply extends IReply, Closeable {

    /** The object data, decrypted when the session has a cipher and the object an envelope. */
    InputStream getData();

    /** Closes the data stream; fine when it was never read. */
    @Override
    void close() throws IOException;
}
