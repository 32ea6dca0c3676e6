// Stand-in for the object-storage client library: request details of a reply.
package oracle.cloudstorage.api.reply;

/**
 * The request a reply answers, for messages. buildDetailedMessage() has the same line format as
 * a RetryException message.
 */
public class ReplyContext {

    private final String method;
    private final String url;
    private final String statusName;
    private final String transId;
    private final String message;
    private final String storageUrl;

    public ReplyContext(String method, String url, String statusName, String transId, String message,
            String storageUrl) {
        this.method = method;
        this.url = url;
        this.statusName = statusName;
        this.transId = transId;
        this.message = message;
        this.storageUrl = storageUrl;
    }

    /** The account's storage URL, e.g. {@code http://host/v1/acct}. */
    public String getStorageUrl() {
        return storageUrl;
    }

    public String buildDetailedMessage() {
        return format(method, url, statusName, transId, message);
    }

    /**
     * The lines {@code method:}, {@code url:}, {@code status:}, {@code trans-id:} and
     * {@code message:}. The message is flattened to one line; a null status is written as
     * {@code null}.
     */
    public static String format(String method, String url, String statusName, String transId, String message) {
        return "method: " + oneLine(method) + "\n"
                + "url: " + oneLine(url) + "\n"
                + "status: " + (statusName == null ? "null" : statusName) + "\n"
                + "trans-id: " + oneLine(transId) + "\n"
                + "message: " + oneLine(message);
    }

    public static String oneLine(String text) {
        return text == null ? "" : text.replaceAll("[\\r\\n]+", " ").trim();
    }
}
