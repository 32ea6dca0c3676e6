// Stand-in for the object-storage client library: PUT requests.
package oracle.cloudstorage.api.put;

import java.io.InputStream;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;

/**
 * {@code put().retry(r)[options].container(c).send()} creates or updates a container (optionally
 * with a {@code data(String)} body); {@code ...container(c).object(o)[.encrypt(b)].data(..).send()}
 * stores an object; {@code ...container(c[/prefix]).extract(in, format).send()} uploads an archive
 * to be unpacked by the service.
 */
public interface IPutRequestBuilder {

    Options retry(DefaultRetry retry);

    interface Options {
        /** Chunk size for a streamed body. */
        Options chunk(int size);

        /** false: a streamed body is sent with the length from its content-length header. */
        Options chunk(boolean chunked);

        /** Headers accumulate over calls; a later value replaces one of the same name. */
        Options header(oracle.cloudstorage.api.header.Map headers);

        Options header(Header header);

        Options param(QueryParam param);

        ContainerStep container(String container);
    }

    interface ContainerStep {
        ObjectStep object(String object);

        ContainerData data(String body);

        ExtractStep extract(InputStream archive, ArchiveFormat format);

        IPutContainerReply send() throws RetryException, InterruptedException;
    }

    interface ContainerData {
        IPutContainerReply send() throws RetryException, InterruptedException;
    }

    interface ObjectStep {
        /** false: the body is stored as given even if the session has a cipher. */
        ObjectStep encrypt(boolean encrypt);

        ObjectData data(String body);

        /** The stream is read, not closed; to resend it the sender calls reset() on it. */
        ObjectData data(InputStream body);
    }

    interface ObjectData {
        IPutObjectReply send() throws RetryException, InterruptedException;
    }

    interface ExtractStep {
        IExtractArchiveReply send() throws RetryException, InterruptedException;
    }
}
