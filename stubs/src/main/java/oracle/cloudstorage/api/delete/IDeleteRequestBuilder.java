// Stand-in for the object-storage client library: DELETE requests.
package oracle.cloudstorage.api.delete;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;

/** {@code delete().retry(r)[.param(p)].container(c)[.object(o)].send()}. */
public interface IDeleteRequestBuilder {

    Options retry(DefaultRetry retry);

    interface Options {
        Options param(QueryParam param);

        Options header(Header header);

        ContainerStep container(String container);
    }

    interface ContainerStep {
        ObjectStep object(String object);

        IDeleteContainerReply send() throws RetryException, InterruptedException;
    }

    interface ObjectStep {
        IDeleteObjectReply send() throws RetryException, InterruptedException;
    }
}
