// Stand-in for the object-storage client library: a signed-in connection to the service.
package oracle.cloudstorage.api;

import oracle.cloudstorage.api.auth.IAuthRequestBuilder;
import oracle.cloudstorage.api.copy.ICopyRequestBuilder;
import oracle.cloudstorage.api.delete.IDeleteRequestBuilder;
import oracle.cloudstorage.api.get.IGetRequestBuilder;
import oracle.cloudstorage.api.head.IHeadRequestBuilder;
import oracle.cloudstorage.api.post.IPostRequestBuilder;
import oracle.cloudstorage.api.put.IPutRequestBuilder;

/** Starts requests. The session signs in with auth() and then sends every request with its token. */
public interface ISession {

    IAuthRequestBuilder auth();

    IHeadRequestBuilder head();

    IGetRequestBuilder get();

    IPutRequestBuilder put();

    IPostRequestBuilder post();

    IDeleteRequestBuilder delete();

    ICopyRequestBuilder copy();

    /** Forgets the token and the sign-in; later requests are sent without a token. */
    void close();
}
