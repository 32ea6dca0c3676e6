// Stand-in for the object-storage client library: the sign-in request.
package oracle.cloudstorage.api.auth;

import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;

/**
 * {@code auth().retry(r).keepAlive(k).url(serviceUrl).user(..).password(p).send()}: a GET of
 * {@code <serviceUrl>/auth/v1.0} with X-Storage-User and X-Storage-Pass. A successful reply signs
 * the session in (token and storage URL); a 401 reply is returned, never retried.
 */
public interface IAuthRequestBuilder {

    KeepAlive retry(DefaultRetry retry);

    interface KeepAlive {
        Url keepAlive(ReAuthOnResponseStatus keepAlive);
    }

    interface Url {
        /** The service URL; {@code /auth/v1.0} is appended unless it already ends so. */
        User url(String serviceUrl);
    }

    interface User {
        /** Sent as given. */
        Password user(String user);

        /** Sent as {@code <serviceName>-<identityDomain>:<user>}. */
        Password user(String serviceName, String identityDomain, String user);
    }

    interface Password {
        Auth password(String password);
    }

    interface Auth {
        IAuthReply send() throws RetryException, InterruptedException;
    }
}
