// Stand-in for the object-storage client library: reply to a container GET.
package oracle.cloudstorage.api.get;

import java.util.Set;

import oracle.cloudstorage.api.IReply;

public interface IGetContainerReply extends IReply {

    /** Object names in listing order (one per line of the text/plain body); empty on failure. */
    Set<String> getObjectIds();

    /** The raw body (the JSON of {@code ?repPolicy}); never throws. */
    String getContainerRepPolicy();
}
