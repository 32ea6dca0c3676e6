// Stand-in for the object-storage client library: HEAD requests.
package oracle.cloudstorage.api.head;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;

/**
 * {@code head().retry(r)[.param(p)].send()} (account), {@code ...container(c).send()} and
 * {@code ...container(c).object(o).send()}.
 */
public interface IHeadRequestBuilder {

    Options retry(DefaultRetry retry);

    interface Options {
        Options param(QueryParam param);

        Options header(Header header);

        ContainerStep container(String container);

        IHeadAccountReply send() throws RetryException, InterruptedException;
    }

    interface ContainerStep {
        ObjectStep object(String object);

        IHeadContainerReply send() throws RetryException, InterruptedException;
    }

    interface ObjectStep {
        IHeadObjectReply send() throws RetryException, InterruptedException;
    }
}
