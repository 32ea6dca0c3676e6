// Stand-in for the object-storage client library: builds and sends HEAD requests.
package oracle.cloudstorage.api.head;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.RequestBuilder;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.api.session.Session;

public class HeadRequestBuilder extends RequestBuilder implements IHeadRequestBuilder, IHeadRequestBuilder.Options {

    public HeadRequestBuilder(Session session) {
        super(session);
    }

    @Override
    public Options retry(DefaultRetry retry) {
        this.retry = retry;
        return this;
    }

    @Override
    public Options param(QueryParam param) {
        params.put(param);
        return this;
    }

    @Override
    public Options header(Header header) {
        addHeader(header);
        return this;
    }

    @Override
    public ContainerStep container(String container) {
        this.container = container;
        return new ContainerStep() {
            @Override
            public ObjectStep object(String object) {
                HeadRequestBuilder.this.object = object;
                return HeadRequestBuilder.this::sendHead;
            }

            @Override
            public IHeadContainerReply send() throws RetryException, InterruptedException {
                return sendHead();
            }
        };
    }

    @Override
    public IHeadAccountReply send() throws RetryException, InterruptedException {
        return sendHead();
    }

    private Reply sendHead() throws RetryException, InterruptedException {
        Sendable request = newSendable(Method.HEAD, null);
        return new Reply(request, execute(request), session.getStorageUrl());
    }
}
