// Stand-in for the object-storage client library: reply type of a head request.
package oracle.cloudstorage.api.head;

import oracle.cloudstorage.api.IReply;

public interface IHeadContainerReply extends IReply {
}
