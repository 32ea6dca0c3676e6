// Stand-in for the object-storage client library: reply type of a put request.
package oracle.cloudstorage.api.put;

import oracle.cloudstorage.api.IReply;

public interface IPutContainerReply extends IReply {
}
