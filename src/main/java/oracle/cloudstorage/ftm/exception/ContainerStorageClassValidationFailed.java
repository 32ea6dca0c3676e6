/*
 * Reports that storage-class validation failed for a container, and carries that container's name.
 */
package oracle.cloudstorage.ftm.exception;

public class ContainerStorageClassValidationFailed extends ClientException {
    private static final long serialVersionUID = 1L;
    /**
     * The name is held separately so handlers can read it without parsing the message.
     */
    private String container;

    public ContainerStorageClassValidationFailed(String container) {
        super("Container validation failed for container " + container);
        this.container = container;
    }

    public String getContainer() {
        return container;
    }

}
