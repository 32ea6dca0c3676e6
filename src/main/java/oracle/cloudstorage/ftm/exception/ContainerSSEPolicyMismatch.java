/*
 * Signals that a large object's container and its segments' container have different server-side
 * encryption policies, using a fixed message.
 */
package oracle.cloudstorage.ftm.exception;

public class ContainerSSEPolicyMismatch extends ClientException {
    private static final long serialVersionUID = 1L;

    public ContainerSSEPolicyMismatch() {
        super("A static large object's container and its segments'"
                + " container have different server-side encryption policies.");
    }

}
