// Stand-in for the object-storage client library: reply to an object GET.
package oracle.cloudstorage.api.get;

import java.io.IOException;
import java.io.InputStream;

import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;

/** Object GET reply; the data is streamed from the connection (decrypted if needed). */
public class GetObjectReply extends Reply implements IGetObjectReply {

    private final InputStream data;

    public GetObjectReply(Sendable request, IResponse response, String storageUrl, InputStream data) {
        super(request, response, storageUrl);
        this.data = data;
    }

    @Override
    public InputStream getData() {
        return data;
    }

    @Override
    public void close() throws IOException {
        data.close();
    }
}
