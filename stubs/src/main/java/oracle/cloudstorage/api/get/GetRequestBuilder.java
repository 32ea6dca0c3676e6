// Stand-in for the object-storage client library: builds and sends GET requests.
package oracle.cloudstorage.api.get;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import oracle.cloudstorage.api.cipher.ContentKey;
import oracle.cloudstorage.api.cipher.ICipher;
import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.RequestBuilder;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.api.session.Session;

/**
 * GET of the account, a container (text/plain listings) or an object (streamed). An object
 * with an envelope is decrypted when the session has a cipher; if the cipher cannot open the
 * envelope, send() throws IllegalArgumentException("Unable to decrypt ...").
 */
public class GetRequestBuilder extends RequestBuilder implements IGetRequestBuilder, IGetRequestBuilder.ConnectTimeout {

    public GetRequestBuilder(Session session) {
        super(session);
    }

    @Override
    public ConnectTimeout retry(DefaultRetry retry) {
        this.retry = retry;
        return this;
    }

    @Override
    public ConnectTimeout chunk(int size) {
        this.chunk = size;
        return this;
    }

    @Override
    public QueryParam param(oracle.cloudstorage.api.queryparam.QueryParam param) {
        params.put(param);
        return this;
    }

    @Override
    public QueryParam param(oracle.cloudstorage.api.queryparam.Map more) {
        params.putAll(more);
        return this;
    }

    @Override
    public Container container(String container) {
        this.container = container;
        return new Container() {
            @Override
            public Object object(String object) {
                GetRequestBuilder.this.object = object;
                return GetRequestBuilder.this::sendObjectGet;
            }

            @Override
            public IGetContainerReply send() throws RetryException, InterruptedException {
                return sendListing();
            }
        };
    }

    @Override
    public IGetAccountReply send() throws RetryException, InterruptedException {
        return sendListing();
    }

    private Reply sendListing() throws RetryException, InterruptedException {
        Sendable request = newSendable(Method.GET, null);
        return new Reply(request, execute(request), session.getStorageUrl());
    }

    private IGetObjectReply sendObjectGet() throws RetryException, InterruptedException {
        Sendable request = newSendable(Method.GET, null);
        IResponse response = execute(request);
        InputStream data = response.getBodyStream();
        ICipher cipher = session.getCipher();
        int code = response.getStatusCode();
        if (cipher != null && code >= 200 && code < 300) {
            try {
                ContentKey key = cipher.open(response.getHeaders(), null);
                if (key != null) {
                    data = key.decrypt(data);
                }
            } catch (GeneralSecurityException e) {
                closeQuietly(data);
                throw new IllegalArgumentException("Unable to decrypt " + request.getUrl() + ": " + e.getMessage(), e);
            }
        }
        return new GetObjectReply(request, response, session.getStorageUrl(), data);
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            // nothing more to do
        }
    }
}
