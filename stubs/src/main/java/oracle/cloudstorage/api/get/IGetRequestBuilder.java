// Stand-in for the object-storage client library: GET requests.
package oracle.cloudstorage.api.get;

import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;

/**
 * {@code get()[.retry(r)][.chunk(n)][.param(..)...].send()} lists the account,
 * {@code ...container(c).send()} lists a container, {@code ...container(c).object(o).send()}
 * reads an object. Parameters of {@code param(QueryParam)} are sent as given, those of a
 * queryparam.Map as the map holds them (see its encode()).
 */
public interface IGetRequestBuilder {

    ConnectTimeout retry(DefaultRetry retry);

    IGetAccountReply send() throws RetryException, InterruptedException;

    interface QueryParam {
        QueryParam param(oracle.cloudstorage.api.queryparam.QueryParam param);

        QueryParam param(oracle.cloudstorage.api.queryparam.Map params);

        Container container(String container);

        IGetAccountReply send() throws RetryException, InterruptedException;
    }

    interface ConnectTimeout extends QueryParam {
        /** Read buffer size; accepted and not needed by the stand-in. */
        ConnectTimeout chunk(int size);
    }

    interface Container {
        Object object(String object);

        IGetContainerReply send() throws RetryException, InterruptedException;
    }

    interface Object {
        IGetObjectReply send() throws RetryException, InterruptedException;
    }
}
