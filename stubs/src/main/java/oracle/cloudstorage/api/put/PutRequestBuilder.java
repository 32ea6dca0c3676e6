// Stand-in for the object-storage client library: builds and sends PUT requests.
package oracle.cloudstorage.api.put;

import java.io.InputStream;

import oracle.cloudstorage.api.cipher.ContentKey;
import oracle.cloudstorage.api.cipher.ICipher;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.reply.Reply;
import oracle.cloudstorage.api.request.Method;
import oracle.cloudstorage.api.request.RequestBuilder;
import oracle.cloudstorage.api.request.processor.Content;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.api.session.Session;

/**
 * PUT of a container, an object or an archive to extract. With a session cipher (and not
 * encrypt(false)) an object body is encrypted with a new content key whose envelope is sent as
 * metadata headers; a caller's etag header is then dropped, since it cannot match.
 */
public class PutRequestBuilder extends RequestBuilder implements IPutRequestBuilder, IPutRequestBuilder.Options,
        IPutRequestBuilder.ContainerStep, IPutRequestBuilder.ContainerData {

    private Content body;
    private boolean encrypt = true;

    public PutRequestBuilder(Session session) {
        super(session);
    }

    @Override
    public Options retry(DefaultRetry retry) {
        this.retry = retry;
        return this;
    }

    @Override
    public Options chunk(int size) {
        this.chunk = size;
        return this;
    }

    @Override
    public Options chunk(boolean chunked) {
        chunked(chunked);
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
    public ExtractStep extract(InputStream archive, ArchiveFormat format) {
        this.body = Content.of(archive);
        params.put(QueryParam.extractArchive.provide(format.getValue()));
        return () -> {
            Sendable request = newSendable(Method.PUT, body);
            return new ExtractArchiveReply(request, execute(request), session.getStorageUrl());
        };
    }

    @Override
    public IPutContainerReply send() throws RetryException, InterruptedException {
        Sendable request = newSendable(Method.PUT, body);
        return new Reply(request, execute(request), session.getStorageUrl());
    }

    @Override
    public ObjectStep object(String object) {
        this.object = object;
        return new ObjectStep() {
            @Override
            public ObjectStep encrypt(boolean on) {
                encrypt = on;
                return this;
            }

            @Override
            public ObjectData data(String text) {
                body = Content.of(text);
                return PutRequestBuilder.this::sendObject;
            }

            @Override
            public ObjectData data(InputStream stream) {
                body = Content.of(stream);
                return PutRequestBuilder.this::sendObject;
            }
        };
    }

    private IPutObjectReply sendObject() throws RetryException, InterruptedException {
        Content content = body;
        ICipher cipher = session.getCipher();
        if (cipher != null && encrypt) {
            ContentKey key = ContentKey.generate();
            cipher.seal(key, headers);
            headers.remove(Header.eTag.key);
            content = content.encrypted(key);
        }
        Sendable request = newSendable(Method.PUT, content);
        return new PutObjectReply(request, execute(request), session.getStorageUrl());
    }
}
