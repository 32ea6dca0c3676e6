package oracle.cloudstorage.ftm.exception;

/**
 * The {@code ServiceException} class is thrown when there is a failure as
 * reported by underlying Oracle Cloud Storage. Examination of the exception
 * message, HTTP status code, and request ID can aid in determining the cause of
 * this error.
 */
public class ServiceException extends ClientException {
    private static final long serialVersionUID = 1L;
    /**
     * Stays 0 when no HTTP status was set, as with the message-only and no-argument constructors.
     */
    private int httpStatusCode;
    /**
     * The transaction id and the request id share this one field.
     */
    private String transactionId;

    /**
     * Leaves the status at 0 and the request id null until the setters fill them.
     */
    public ServiceException() {

    }

    public ServiceException(int httpStatusCode,
            String transactionId,
            String errorMessage) {
        super(errorMessage);
        this.httpStatusCode = httpStatusCode;
        this.transactionId = transactionId;
    }

    /**
     *
     * SDK generated exception.
     *
     * @param errorMessage
     *            Reason for the exception.
     */
    public ServiceException(String errorMessage) {
        super(errorMessage);
    }

    /**
     * Gets http status code of the operation
     *
     * @return HTTP status code
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * Sets http status code
     *
     * @param httpStatusCode
     */
    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * Returns request id on the server from http response header.
     *
     * @return Request Id of the operation.
     */
    public String getRequestId() {
        return transactionId;
    }

    /**
     * Sets the Request Id from server.
     *
     * @param requestId
     *            of the operation
     */
    public void setRequestId(String requestId) {
        this.transactionId = requestId;
    }

    @Override
    public String toStringForLogging() {
        // Shows status 0 and transactionId null when the exception was built without server
        // response data.
        return "httpStatus code: " + httpStatusCode
                + ", transactionId: " + transactionId
                + ", message: " + getMessage();
    }
}
