// Stand-in for the object-storage client library: reply to an account GET.
package oracle.cloudstorage.api.get;

import java.util.Set;

import oracle.cloudstorage.api.IReply;

public interface IGetAccountReply extends IReply {

    /** Container names in listing order (one per line of the text/plain body); empty on failure. */
    Set<String> getContainerIds();

    /** The raw body (the JSON of {@code ?replicationPolicies}); never throws. */
    String getReplicationPolicies();
}
