// Stand-in for the object-storage client library: gives a session.
package oracle.cloudstorage.api.session;

import oracle.cloudstorage.api.ISession;

/** Gives a new Session, or the one it was built with. */
public class SessionBuilder {

    private final Session session;

    public SessionBuilder() {
        this(new Session());
    }

    public SessionBuilder(Session session) {
        this.session = session;
    }

    public ISession session() {
        return session;
    }
}
