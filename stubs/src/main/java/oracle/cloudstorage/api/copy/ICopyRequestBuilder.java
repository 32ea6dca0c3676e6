// Stand-in for the object-storage client library: server-side object copies.
package oracle.cloudstorage.api.copy;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;

/**
 * {@code copy().retry(r)[.header(..)].container(src).object(srcObj).to().container(dst).object(dstObj).send()}:
 * a PUT of the destination with {@code X-Copy-From: /<src>/<srcObj>}.
 */
public interface ICopyRequestBuilder {

    Options retry(DefaultRetry retry);

    interface Options {
        Options header(oracle.cloudstorage.api.header.Map headers);

        Options header(Header header);

        Source container(String container);
    }

    interface Source {
        SourceObject object(String object);
    }

    interface SourceObject {
        Destination to();
    }

    interface Destination {
        DestinationContainer container(String container);
    }

    interface DestinationContainer {
        Copy object(String object);
    }

    interface Copy {
        ICopyObjectReply send() throws RetryException, InterruptedException;
    }
}
