// Stand-in for the object-storage client library: reply type of a copy request.
package oracle.cloudstorage.api.copy;

import oracle.cloudstorage.api.IReply;

public interface ICopyObjectReply extends IReply {
}
