// Stand-in for the object-storage client library: reply type of a delete request.
package oracle.cloudstorage.api.delete;

import oracle.cloudstorage.api.IReply;

public interface IDeleteContainerReply extends IReply {
}
