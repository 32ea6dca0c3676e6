// Stand-in for the object-storage client library: builds and sends POST requests.
package oracle.cloudstorage.api.post;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import oracle.cloudstorage.api.cipher.ContentKey;
import oracle.cloudstorage.api.cipher.ICipher;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.RequestBuilder;
import oracle.cloudstorage.api.request.processor.Content;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.api.session.Session;

public class PostRequestBuilder extends RequestBuilder implements IPostRequestBuilder, IPostRequestBuilder.Options,
        IPostRequestBuilder.ContainerStep, IPostRequestBuilder.ContainerData {

    private static final String OBJECT_META = "x-object-meta-";

    private Content body;
    private PrivateKey rotateFrom;

    public PostRequestBuilder(Session session) {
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
    public Options param(QueryParam param) {
        params.put(param);
        return this;
    }

    @Override
    public ContainerStep container(String container) {
        this.container = container;
        return this;
    }

    @Override
    public ContainerData data(String text) {
        this.body = Content.of(text);
        return this;
    }

    @Override
    public IPostContainerReply send() throws RetryException, InterruptedException {
        return sendPost(headers);
    }

    @Override
    public ObjectStep object(String object) {
        this.object = object;
        return new ObjectStep() {
            @Override
            public ObjectStep rotate(PrivateKey oldKey) {
                rotateFrom = oldKey;
                return this;
            }

            @Override
            public IPostObjectReply send() throws RetryException, InterruptedException {
                return rotateFrom == null ? sendPost(headers) : sendRotate();
            }
        };
    }

    private Reply sendPost(oracle.cloudstorage.api.header.Map requestHeaders)
            throws RetryException, InterruptedException {
        Sendable request = newSendable(Method.POST, body, requestHeaders);
        return new Reply(request, execute(request), session.getStorageUrl());
    }

    private Reply sendRotate() throws RetryException, InterruptedException {
        ICipher cipher = session.getCipher();
        if (cipher == null) {
            throw new IllegalStateException("rotate needs a session with a cipher");
        }
        Sendable head = newSendable(Method.HEAD, null, new oracle.cloudstorage.api.header.Map());
        IResponse headResponse = execute(head);
        Reply headReply = new Reply(head, headResponse, session.getStorageUrl());
        if (!headReply.isSuccessful()) {
            return headReply;
        }
        ContentKey key;
        try {
            key = cipher.open(headResponse.getHeaders(), rotateFrom);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Unable to decrypt " + head.getUrl() + ": " + e.getMessage(), e);
        }
        if (key == null) {
            throw new IllegalArgumentException("Unable to decrypt " + head.getUrl() + ": the object is not encrypted");
        }
        // A POST replaces all object metadata, so the other metadata goes along.
        oracle.cloudstorage.api.header.Map postHeaders = new oracle.cloudstorage.api.header.Map();
        for (java.util.Map.Entry<String, String> e : headResponse.getHeaders().entrySet()) {
            String name = e.getKey();
            if (name.startsWith(OBJECT_META) && !name.equals(Header.envelopeKey1.key)
                    && !name.equals(Header.envelopeKey2.key) && !name.equals(Header.digest.key)) {
                postHeaders.put(name, e.getValue());
            }
        }
        postHeaders.putAll(headers);
        cipher.seal(key, postHeaders);
        return sendPost(postHeaders);
    }
}
