// Stand-in for the object-storage client library: the raw HTTP response of one exchange.
package oracle.cloudstorage.api.request.processor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.cloudstorage.api.header.Map;

/** IResponse holding either the read body or the still open body stream. */
public class Response implements IResponse {

    private final int statusCode;
    private final String reasonPhrase;
    private final Map headers;
    private final long bytesSent;
    private final String md5Sent;
    private InputStream stream;
    private byte[] body;

    public Response(int statusCode, String reasonPhrase, Map headers, InputStream stream,
            long bytesSent, String md5Sent) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.headers = headers;
        this.stream = stream;
        this.bytesSent = bytesSent;
        this.md5Sent = md5Sent;
        if (stream == null) {
            body = new byte[0];
        }
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    public synchronized byte[] getBody() throws IOException {
        if (body == null) {
            try (InputStream in = stream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            } finally {
                stream = null;
            }
        }
        return body;
    }

    @Override
    public synchronized InputStream getBodyStream() {
        return stream != null ? stream : new ByteArrayInputStream(body);
    }

    @Override
    public long getBytesSent() {
        return bytesSent;
    }

    @Override
    public String getMd5Sent() {
        return md5Sent;
    }

    @Override
    public String toString() {
        return statusCode + " " + reasonPhrase;
    }
}
