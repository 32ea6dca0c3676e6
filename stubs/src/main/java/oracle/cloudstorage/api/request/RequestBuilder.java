// Stand-in for the object-storage client library: what all request builders share.
package oracle.cloudstorage.api.request;

import java.nio.charset.StandardCharsets;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.request.processor.IContent;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.retry.DefaultRetry;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.api.session.Session;

/**
 * State of a request being built: retry policy, headers, query parameters, chunk size, and the
 * container and object text. The URL is {@code <storageUrl>[/<container>[/<object>]][?query]};
 * container and object text is appended as given (callers pass it URL-encoded, possibly with a
 * query suffix such as {@code ?restore}); only characters that are illegal in a URL are escaped.
 */
public abstract class RequestBuilder {

    protected final Session session;
    protected DefaultRetry retry;
    protected final oracle.cloudstorage.api.header.Map headers = new oracle.cloudstorage.api.header.Map();
    protected final oracle.cloudstorage.api.queryparam.Map params = new oracle.cloudstorage.api.queryparam.Map();
    protected int chunk;
    protected String container;
    protected String object;

    protected RequestBuilder(Session session) {
        this.session = session;
        this.chunk = session.getChunk();
    }

    /** chunk(false) sends streams with their content-length header; chunk(true) in chunks. */
    protected void chunked(boolean on) {
        chunk = on ? (session.getChunk() > 0 ? session.getChunk() : 64 * 1024) : 0;
    }

    protected void addHeaders(java.util.Map<String, String> more) {
        if (more != null) {
            headers.putAll(more);
        }
    }

    protected void addHeader(Header header) {
        headers.put(header);
    }

    protected Scope scope() {
        if (object != null) {
            return Scope.OBJECT;
        }
        return container == null || container.isEmpty() ? Scope.ACCOUNT : Scope.CONTAINER;
    }

    protected Sendable newSendable(Method method, IContent content) {
        return newSendable(method, content, headers);
    }

    /** A request to this builder's address with the given headers plus the session token. */
    protected Sendable newSendable(Method method, IContent content, oracle.cloudstorage.api.header.Map requestHeaders) {
        oracle.cloudstorage.api.header.Map sent = new oracle.cloudstorage.api.header.Map();
        sent.putAll(requestHeaders);
        String token = session.getToken();
        if (token != null) {
            sent.put(Header.authToken.key, token);
        }
        String url = buildUrl(session.getStorageUrl(), container, object, params);
        return new Sendable(method, scope(), url, sent, params, content, chunk, session.getConnectTimeout(),
                session.getReadTimeout());
    }

    protected IResponse execute(Sendable request) throws RetryException, InterruptedException {
        return session.execute(request, retry);
    }

    private static String buildUrl(String storageUrl, String container, String object,
            oracle.cloudstorage.api.queryparam.Map params) {
        StringBuilder url = new StringBuilder(storageUrl);
        while (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
            url.setLength(url.length() - 1);
        }
        StringBuilder path = new StringBuilder();
        if (container != null && !container.isEmpty()) {
            path.append('/').append(container);
        }
        if (object != null) {
            path.append('/').append(object);
        }
        url.append(escapeIllegal(path.toString()));
        String query = params.toQueryString();
        if (!query.isEmpty()) {
            url.append(path.indexOf("?") >= 0 ? '&' : '?').append(escapeIllegal(query));
        }
        return url.toString();
    }

    /**
     * Percent-encodes (UTF-8) the characters that cannot appear in a URL, and a '%' that does not
     * start an escape. Everything else, including '/', '?', '&' and '=', stays as it is, so
     * encoded text is not encoded twice.
     */
    private static String escapeIllegal(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            boolean legal = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-._~!$&'()*+,;=:@/?".indexOf(c) >= 0
                    || (c == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]));
            if (legal) {
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(byte b) {
        return Character.digit((char) b, 16) >= 0;
    }
}
