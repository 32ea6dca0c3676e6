package oracle.cloudstorage.ftm.exception;

/**
 * The {@code InvalidQueryParameterLimit} class is thrown when the limit in the
 * query parameter is over the valid range.
 */
public class InvalidQueryParameterLimit extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * The range 1 to 10000 inclusive appears only in this message text.
     */
    public InvalidQueryParameterLimit() {
        super("Invalid query parameter limit. Valid range is  1-10000 (both inclusive).");
    }

}
