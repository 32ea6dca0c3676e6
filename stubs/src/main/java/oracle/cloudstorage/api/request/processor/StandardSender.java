// Stand-in for the object-storage client library: performs one HTTP exchange.
package oracle.cloudstorage.api.request.processor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.Marker;

import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.request.Method;

/**
 * Sends one request with HttpURLConnection and returns the raw response. It works with any
 * ISendable. Bodies: text of known length is sent with a Content-Length; a stream is sent in
 * chunks when a chunk size is set, else with the length from its content-length header.
 * The response body is read completely, except for a successful GET, whose body stays an open
 * stream. I/O failures are thrown as UncheckedIOException; the session's retry policy decides
 * what happens next.
 */
public class StandardSender {

    /** Headers HttpURLConnection sets itself or refuses; they are never forwarded. */
    private static final Set<String> RESTRICTED = new HashSet<>(Arrays.asList(
            "content-length", "transfer-encoding", "connection", "keep-alive", "host", "expect",
            "upgrade", "te", "trailer", "via", "origin", "content-transfer-encoding"));
    private static final int DEFAULT_CHUNK = 64 * 1024;

    public StandardSender() {
    }

    public IResponse send(Logger logger, Marker marker, ISendable sendable) {
        HttpURLConnection conn = null;
        try {
            String method = sendable.getMethod().name();
            conn = (HttpURLConnection) new URL(sendable.getUrl()).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(Math.max(0, sendable.getConnectTimeout()));
            conn.setReadTimeout(Math.max(0, sendable.getReadTimeout()));
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);

            Map headers = sendable.getHeaders();
            long declaredLength = parseLength(headers.get("content-length"));
            for (java.util.Map.Entry<String, String> e : headers.entrySet()) {
                String name = e.getKey();
                if (name == null || name.trim().isEmpty() || RESTRICTED.contains(name)
                        || name.startsWith("access-control-request-")) {
                    continue;
                }
                conn.setRequestProperty(name, e.getValue() == null ? "" : e.getValue());
            }
            if (logger != null && logger.isTraceEnabled()) {
                logger.trace(marker, "sending {} {}", method, sendable.getUrl());
            }

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            long sent = 0;
            IContent content = sendable.getContent();
            if (content != null) {
                conn.setDoOutput(true);
                long length = content.getLength();
                if (length > 1024 * 1024) {
                    conn.setFixedLengthStreamingMode(length);
                } else if (length < 0) {
                    if (sendable.getChunk() > 0) {
                        conn.setChunkedStreamingMode(sendable.getChunk());
                    } else if (declaredLength >= 0) {
                        conn.setFixedLengthStreamingMode(declaredLength);
                    } else {
                        conn.setChunkedStreamingMode(DEFAULT_CHUNK);
                    }
                }
                // Small text bodies are buffered by HttpURLConnection, which sets the length.
                try (OutputStream out = conn.getOutputStream()) {
                    InputStream in = content.getStream();
                    byte[] buf = new byte[DEFAULT_CHUNK];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        md5.update(buf, 0, n);
                        sent += n;
                    }
                }
            } else if (sendable.getMethod() == Method.PUT) {
                // An empty PUT still says Content-Length: 0.
                conn.setDoOutput(true);
                conn.getOutputStream().close();
            }
            String md5Hex = hex(md5.digest());

            int code;
            try {
                code = conn.getResponseCode();
            } catch (HttpRetryException e) {
                // HttpURLConnection gives up on some statuses of streamed requests this way.
                conn.disconnect();
                return new Response(e.responseCode(), e.getReason(), new Map(), null, sent, md5Hex);
            }
            Map responseHeaders = new Map();
            for (java.util.Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    responseHeaders.put(e.getKey().toLowerCase(Locale.ROOT), String.join(", ", e.getValue()));
                }
            }
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            Response response = new Response(code, conn.getResponseMessage(), responseHeaders, body, sent, md5Hex);
            if (!(sendable.getMethod() == Method.GET && code >= 200 && code < 300)) {
                response.getBody();
            }
            if (logger != null && logger.isTraceEnabled()) {
                logger.trace(marker, "reply {} {}: {}", method, sendable.getUrl(), response);
            }
            return response;
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
