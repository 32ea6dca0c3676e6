// Stand-in for the object-storage client library: builds and sends object copies.
package oracle.cloudstorage.api.copy;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.RequestBuilder;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.api.session.Session;

public class CopyRequestBuilder extends RequestBuilder implements ICopyRequestBuilder, ICopyRequestBuilder.Options,
        ICopyRequestBuilder.SourceObject {

    private String sourceContainer;
    private String sourceObject;

    public CopyRequestBuilder(Session session) {
        super(session);
    }

    @Override
    public Options retry(DefaultRetry retry) {
        this.retry = retry;
        return this;
    }

    @Override
    public Options header(oracle.cloudstorage.api.header.Map more) {
        addHeaders(more);
        return this;
    }

    @Override
    public Options header(Header header) {
        addHeader(header);
        return this;
    }

    @Override
    public Source container(String container) {
        this.sourceContainer = container;
        return object -> {
            this.sourceObject = object;
            return this;
        };
    }

    @Override
    public Destination to() {
        return container -> object -> {
            this.container = container;
            this.object = object;
            return this::sendCopy;
        };
    }

    private Reply sendCopy() throws RetryException, InterruptedException {
        headers.put(Header.copyFrom.key, "/" + sourceContainer + "/" + sourceObject);
        Sendable request = newSendable(Method.PUT, null);
        return new Reply(request, execute(request), session.getStorageUrl());
    }
}
