/*
 * A client exception raised when an object in an archive container is still being restored. It
 * records the container, the object and the restore percentage, so callers can report progress or
 * wait before retrying.
 */
package oracle.cloudstorage.ftm.internal;

import oracle.cloudstorage.ftm.exception.ClientException;

public class RestoreInProgressException extends ClientException {

	private int completedPercentage;
	private String object;
	private String container;
    private static final long serialVersionUID = 1L;

	public RestoreInProgressException(String container, String object, int completedPercentage) {
		// The message repeats the three values, which are also kept in fields for callers that
		// need them as data.
		super("Object " + object + " in archive container " + container + " is being restored. Completed percentage:" + completedPercentage);
		this.completedPercentage = completedPercentage;
		this.container = container;
		this.object = object;
	}
	
	public int getCompletedPercentage() {
		return completedPercentage;
	}
	
	public String getObject() {
		return object;
	}
	
	public String getContainer() {
		return container;
	}
}
