// Stand-in for the object-storage client library: builds and sends DELETE requests.
package oracle.cloudstorage.api.delete;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.RequestBuilder;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.api.session.Session;

public class DeleteRequestBuilder extends RequestBuilder implements IDeleteRequestBuilder,
        IDeleteRequestBuilder.Options, IDeleteRequestBuilder.ContainerStep {

    public DeleteRequestBuilder(Session session) {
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
        return this;
    }

    @Override
    public ObjectStep object(String object) {
        this.object = object;
        return this::sendDelete;
    }

    @Override
    public IDeleteContainerReply send() throws RetryException, InterruptedException {
        return sendDelete();
    }

    private Reply sendDelete() throws RetryException, InterruptedException {
        Sendable request = newSendable(Method.DELETE, null);
        return new Reply(request, execute(request), session.getStorageUrl());
    }
}
