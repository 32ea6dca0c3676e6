// Stand-in for the object-storage client library: splits a stream into upload segments.
package oracle.cloudstorage.api.dlo;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Consecutive segments of at most segmentSize bytes of one source stream, read one after the
 * other: moving to the next segment skips what is left of the current one. An empty source
 * gives no segments. Segments cannot be reset. close() closes the source.
 */
public class InputStreamSegmenter implements Iterable<InputStream>, Closeable {

    private final PushbackInputStream source;
    private final long segmentSize;
    private Segment current;

    public InputStreamSegmenter(InputStream in, long segmentSize) {
        if (segmentSize <= 0) {
            throw new IllegalArgumentException("segment size must be positive: " + segmentSize);
        }
        this.source = new PushbackInputStream(in, 1);
        this.segmentSize = segmentSize;
    }

    @Override
    public Iterator<InputStream> iterator() {
        return new Iterator<InputStream>() {
            @Override
            public boolean hasNext() {
                try {
                    if (current != null) {
                        current.skipRest();
                        current = null;
                    }
                    int next = source.read();
                    if (next == -1) {
                        return false;
                    }
                    source.unread(next);
                    return true;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public InputStream next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                current = new Segment();
                return current;
            }
        };
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    /** A view of the next bytes of the source; closing it does not close the source. */
    private final class Segment extends InputStream {
        private long remaining = segmentSize;

        @Override
        public int read() throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int b = source.read();
            if (b != -1) {
                remaining--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (remaining <= 0) {
                return -1;
            }
            int n = source.read(b, off, (int) Math.min(len, remaining));
            if (n > 0) {
                remaining -= n;
            }
            return n;
        }

        void skipRest() throws IOException {
            byte[] buf = new byte[8192];
            while (read(buf, 0, buf.length) != -1) {
                // discard
            }
        }

        @Override
        public void close() {
            // the source stays open for the next segment
        }
    }
}
