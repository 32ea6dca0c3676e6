/*
 * Signals an invalid container replication policy; it carries only a fixed message and no details.
 */
package oracle.cloudstorage.ftm.exception;

public class InvalidContainerReplicationPolicy extends ClientException {
    private static final long serialVersionUID = 1L;

    public InvalidContainerReplicationPolicy() {
        super("Invalid Container replication policy.");
    }

}
