/*
 * Stand-in for the object storage service (stubs/, for tests and local runs only).
 * One HTTP exchange: the decoded path and query, request headers and body, and the reply.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Call {

    /** A negative answer: the status and the one-line message sent as the body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final String TEXT = "text/plain; charset=utf-8";
    static final String JSON = "application/json; charset=utf-8";

    final HttpExchange ex;
    final String method;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final String transId = "tx" + Store.newId();
    String account;
    String container;
    String object;
    private int status = 200;
    private String contentType;
    private final List<byte[]> body = new ArrayList<>();
    private long headLength = -1;

    Call(HttpExchange ex) {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        ex.getResponseHeaders().set("X-Trans-Id", transId);
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                if (!p.isEmpty()) {
                    int i = p.indexOf('=');
                    String key = decode(i < 0 ? p : p.substring(0, i), true);
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(i < 0 ? "" : decode(p.substring(i + 1), true));
                }
            }
        }
    }

    boolean has(String name) {
        return query.containsKey(name);
    }

    /** The first non-empty value of a query parameter, or null. */
    String param(String name) {
        for (String v : query.getOrDefault(name, new ArrayList<>())) {
            if (!v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Request headers whose lower-case name starts with the prefix, keyed by lower-case name. */
    Map<String, String> prefixed(String prefix) {
        Map<String, String> out = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            String key = e.getKey().toLowerCase(Locale.ROOT);
            if (key.startsWith(prefix) && key.length() > prefix.length() && !e.getValue().isEmpty()) {
                out.put(key, e.getValue().get(0).trim());
            }
        }
        return out;
    }

    byte[] readBody() throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    void set(String name, Object value) {
        ex.getResponseHeaders().set(name, String.valueOf(value));
    }

    void reply(int code) {
        status = code;
    }

    void reply(int code, String type, byte[] data) {
        status = code;
        contentType = type;
        body.clear();
        body.add(data);
    }

    /** A reply streamed from several byte arrays, e.g. the segments of a large object. */
    void reply(int code, String type, List<byte[]> parts) {
        status = code;
        contentType = type;
        body.clear();
        body.addAll(parts);
    }

    /** Content-Length for a HEAD, which sends no body. */
    void headLength(long length) {
        headLength = length;
    }

    void error(int code, String message) {
        Headers h = ex.getResponseHeaders();
        h.clear();
        h.set("X-Trans-Id", transId);
        headLength = -1;
        String line = message == null || message.trim().isEmpty() ? "Error " + code : message.replaceAll("[\r\n]+", " ");
        reply(code, TEXT, line.getBytes(StandardCharsets.UTF_8));
    }

    void send() throws IOException {
        long length = 0;
        for (byte[] b : body) {
            length += b.length;
        }
        Headers h = ex.getResponseHeaders();
        if (contentType != null) {
            h.set("Content-Type", contentType);
        }
        if (method.equals("HEAD")) {
            if (status != 204) {
                h.set("Content-Length", String.valueOf(headLength >= 0 ? headLength : length));
            }
            ex.sendResponseHeaders(status, -1);
        } else if (status == 204 || length == 0) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, length);
            try (OutputStream out = ex.getResponseBody()) {
                for (byte[] b : body) {
                    out.write(b);
                }
            }
        }
    }

    /** Percent-decodes once as UTF-8; '+' becomes a space only in query strings. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%') {
                if (i + 2 >= s.length()) {
                    throw new IllegalArgumentException("bad percent-encoding in " + s);
                }
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (ch == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Percent-encodes everything but unreserved characters, for one path part. */
    static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char ch = (char) (b & 0xff);
            if (ch < 128 && (Character.isLetterOrDigit(ch) || "-._~".indexOf(ch) >= 0)) {
                sb.append(ch);
            } else {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
