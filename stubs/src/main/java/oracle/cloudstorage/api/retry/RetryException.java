// Stand-in for the object-storage client library: the exception a request ends with when its
// retry policy gives up.
package oracle.cloudstorage.api.retry;

/**
 * Thrown by send() when a request could not be completed: the retry policy gave up on a
 * retryable status or exception, or the request failed with an exception that is not retried.
 * The message has the lines {@code method:}, {@code url:}, {@code status:} (a Status constant
 * name, or {@code null} when there was no reply), {@code trans-id:} and {@code message:}; the
 * cause is the last exception, if any.
 */
public class RetryException extends Exception {

    private static final long serialVersionUID = 1L;

    public RetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
