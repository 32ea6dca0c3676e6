// Stand-in for the object-storage client library: POST requests.
package oracle.cloudstorage.api.post;

import java.security.PrivateKey;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;

/**
 * {@code post().retry(r)[options].container(c).send()} posts to a container ({@code ""}: the
 * account), optionally with a {@code data(String)} body; {@code ...container(c).object(o).send()}
 * posts to an object; {@code .rotate(oldKey)} re-wraps the object's encryption envelope with the
 * session cipher's public key.
 */
public interface IPostRequestBuilder {

    Options retry(DefaultRetry retry);

    interface Options {
        Options header(oracle.cloudstorage.api.header.Map headers);

        Options header(Header header);

        Options param(QueryParam param);

        ContainerStep container(String container);
    }

    interface ContainerStep {
        ObjectStep object(String object);

        ContainerData data(String body);

        IPostContainerReply send() throws RetryException, InterruptedException;
    }

    interface ContainerData {
        IPostContainerReply send() throws RetryException, InterruptedException;
    }

    interface ObjectStep {
        /**
         * HEADs the object, unwraps its envelope with oldKey, wraps it with the session cipher's
         * public key and posts the new envelope together with the object's other metadata.
         */
        ObjectStep rotate(PrivateKey oldKey);

        IPostObjectReply send() throws RetryException, InterruptedException;
    }
}
