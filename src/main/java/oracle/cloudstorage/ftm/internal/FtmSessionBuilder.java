package oracle.cloudstorage.ftm.internal;

import oracle.cloudstorage.api.session.SessionBuilder;

/**
 * Adds no behavior to SessionBuilder beyond accepting an FtmSession to inject.
 */
public class FtmSessionBuilder extends SessionBuilder {

	public FtmSessionBuilder() {
		super();
	}

	/**
	 * Inject a session object to be used by clients.
	 * 
	 * @param session
	 */
	public FtmSessionBuilder(FtmSession session) {
		super(session);
	}
}
