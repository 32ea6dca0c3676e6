/*
 * Helpers that turn exceptions into something callers can rethrow or display. throwRootCause and
 * getRootCauseMessage walk getCause chains. getExceptionDetail pulls one value out of a multi-line
 * "key: value" message, and getRetryExceptionDetail and getTransDetails apply it to a
 * RetryException message and to five fixed keys.
 */
package oracle.cloudstorage.ftm.internal;

import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.exception.ClientException;

public class ExceptionUtils {
	private static final String HTML_BODY_BEGIN_MARKER = "<html><body>";
	private static final String HTML_BODY_END_MARKER = "</body></html>";

	/**
	 * Always ends by throwing: it walks the whole cause chain and throws the deepest
	 * ClientException found, or ce itself when the chain holds none; a null ce is the only case
	 * that returns normally.
	 */
	public static void throwRootCause(ClientException ce)
			throws ClientException {
		if (ce == null) {
			return;
		}
		ClientException lastException = null;
		if (ce.getCause() != null) {
			Throwable t = ce.getCause();

			if (t instanceof ClientException) {
				lastException = (ClientException) t;
			}

			while (t != null && t.getCause() != null) {
				t = t.getCause();
				if (t instanceof ClientException) {
					lastException = (ClientException) t;
				}
			}
			if (lastException != null) {
				throw lastException;
			}
		}
		throw ce;
	}

	/**
	 * Follows causes to the last one and returns its message, except that the first
	 * UnknownHostException met returns "Unknown host " plus its message; a null throwable gives
	 * the empty string.
	 */
	public static String getRootCauseMessage(Throwable throwable) {
		String lastMsg = "";
		Throwable t = throwable;
		while (t != null) {
			lastMsg = t.getMessage();
			if (t instanceof UnknownHostException) {
				return "Unknown host " + lastMsg;
			}
			if (t.getCause() == null) {
				break;
			}
			t = t.getCause();
		}
		return lastMsg;
	}

	// expect key in the format key:
	public static String getExceptionDetail(String detailedMsg, String key) {

		String ret = "";

		if (detailedMsg == null || detailedMsg.isEmpty() || key == null
				|| key.isEmpty()) {
			return ret;
		}

		String[] tokens = detailedMsg.split("\n");

		// Every line is checked and a later match overwrites an earlier one; with "status: 404"
		// and key "status" the result is "404", while a bare "status:" line is skipped.
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i].trim();
			if (token.startsWith(key + ":")
					&& token.length() > (key + ":").length()) {
				ret = token.substring((key + ":").length()).trim();
			}
		}

		// do extra clean up, strip the surrounding <html><body>....</body></html> markers
		if (key != null && key.equals("message")
				&& ret.startsWith(HTML_BODY_BEGIN_MARKER)
				&& ret.endsWith(HTML_BODY_END_MARKER)) {
			ret = ret.substring(HTML_BODY_BEGIN_MARKER.length(),
					ret.length() - HTML_BODY_END_MARKER.length());
		}
		return ret;
	}

	public static String getRetryExceptionDetail(RetryException re, String key) {

		if (re == null)
			return "";
		return getExceptionDetail(re.getMessage(), key);

	}

	public static String getTransDetails(String detailedMsg) {
		StringBuilder sb = new StringBuilder();
		sb.append("[method: " + getExceptionDetail(detailedMsg, "method")
				+ ", ");
		sb.append("url: " + getExceptionDetail(detailedMsg, "url") + ", ");
		sb.append("status: " + getExceptionDetail(detailedMsg, "status") + ", ");
		sb.append("trans-id: " + getExceptionDetail(detailedMsg, "trans-id")
				+ ", ");
		sb.append("message: " + getExceptionDetail(detailedMsg, "message")
				+ "]");
		return sb.toString();
	}

	public static boolean isDecryptionFailedError(ExecutionException ee) {
		if (ee.getCause() != null && ee.getCause().getMessage() != null
				&& ee.getCause().getMessage().contains("Unable to decrypt")) {
			return true;
		}
		return false;
	}
}
