// Stand-in for the object-storage client library: reply type of a auth request.
package oracle.cloudstorage.api.auth;

import oracle.cloudstorage.api.IReply;

public interface IAuthReply extends IReply {
}
