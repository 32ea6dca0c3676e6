// Stand-in for the object-storage client library: request bodies (text or stream, optionally
// encrypted on the way out).
package oracle.cloudstorage.api.request.processor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import oracle.cloudstorage.api.cipher.ContentKey;

/** A request body: UTF-8 text of known length, or a caller's stream (sent as is, never closed). */
public class Content implements IContent {

    private final byte[] bytes;
    private final InputStream stream;
    private final ContentKey key;
    private boolean streamUsed;

    private Content(byte[] bytes, InputStream stream, ContentKey key) {
        this.bytes = bytes;
        this.stream = stream;
        this.key = key;
    }

    public static Content of(String text) {
        return new Content(text.getBytes(StandardCharsets.UTF_8), null, null);
    }

    public static Content of(InputStream stream) {
        return new Content(null, stream, null);
    }

    /** The same body encrypted with the key (AES/CTR keeps the length). */
    public Content encrypted(ContentKey contentKey) {
        return new Content(bytes, stream, contentKey);
    }

    @Override
    public long getLength() {
        return bytes != null ? bytes.length : -1;
    }

    @Override
    public synchronized InputStream getStream() throws IOException {
        InputStream in;
        if (bytes != null) {
            in = new ByteArrayInputStream(bytes);
        } else {
            if (streamUsed) {
                stream.reset();
            }
            streamUsed = true;
            in = stream;
        }
        return key == null ? in : key.encrypt(in);
    }

    @Override
    public synchronized void rewind() throws IOException {
        if (stream != null && streamUsed) {
            stream.reset();
            streamUsed = false;
        }
    }
}
