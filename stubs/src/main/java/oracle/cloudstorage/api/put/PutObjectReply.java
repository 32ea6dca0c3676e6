// Stand-in for the object-storage client library: reply to an object PUT.
package oracle.cloudstorage.api.put;

import java.util.concurrent.TimeUnit;

import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;

/** Object PUT reply with the MD5 and size of what was sent. */
public class PutObjectReply extends Reply implements IPutObjectReply {

    public PutObjectReply(Sendable request, IResponse response, String storageUrl) {
        super(request, response, storageUrl);
    }

    /** Already known when the reply exists, so this never waits. */
    @Override
    public String getMd5(long timeout, TimeUnit unit) {
        return getResponse().getMd5Sent();
    }

    @Override
    public long getNumberOfBytesStored() {
        return getResponse().getBytesSent();
    }
}
