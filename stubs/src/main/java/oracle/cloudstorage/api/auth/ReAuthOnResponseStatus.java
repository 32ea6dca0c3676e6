// Stand-in for the object-storage client library: the keep-alive policy of a session.
package oracle.cloudstorage.api.auth;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import oracle.cloudstorage.api.http.Status;

/**
 * When a request (other than the sign-in itself) gets one of these statuses, the session signs
 * in again once with the remembered auth request and resends it.
 */
public class ReAuthOnResponseStatus {

    private final Set<Status> statuses = EnumSet.noneOf(Status.class);

    public ReAuthOnResponseStatus(Status... statuses) {
        this.statuses.addAll(Arrays.asList(statuses));
    }

    public boolean isReAuthStatus(Status status) {
        return statuses.contains(status);
    }
}
