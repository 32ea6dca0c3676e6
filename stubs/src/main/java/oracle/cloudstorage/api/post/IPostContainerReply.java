// Stand-in for the object-storage client library: reply type of a post request.
package oracle.cloudstorage.api.post;

import oracle.cloudstorage.api.IReply;

public interface IPostContainerReply extends IReply {
}
