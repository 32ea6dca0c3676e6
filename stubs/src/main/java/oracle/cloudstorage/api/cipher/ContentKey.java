// Stand-in for the object-storage client library: the per-object AES key of client-side
// encryption.
package oracle.cloudstorage.api.cipher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A random AES-256 key and 16-byte IV. Bodies go through AES/CTR/NoPadding, so the ciphertext
 * has the length of the plaintext. {@link #toBytes()} (key then IV) is what the envelope wraps.
 */
public final class ContentKey {

    static final int KEY_LENGTH = 32;
    static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] key;
    private final byte[] iv;

    private ContentKey(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public static ContentKey generate() {
        byte[] key = new byte[KEY_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(key);
        RANDOM.nextBytes(iv);
        return new ContentKey(key, iv);
    }

    /** From key and IV concatenated, as unwrapped from an envelope. */
    public static ContentKey fromBytes(byte[] keyAndIv) throws GeneralSecurityException {
        if (keyAndIv == null || keyAndIv.length != KEY_LENGTH + IV_LENGTH) {
            throw new GeneralSecurityException("envelope does not hold an AES-256 key and IV");
        }
        return new ContentKey(Arrays.copyOf(keyAndIv, KEY_LENGTH),
                Arrays.copyOfRange(keyAndIv, KEY_LENGTH, KEY_LENGTH + IV_LENGTH));
    }

    public byte[] toBytes() {
        byte[] out = Arrays.copyOf(key, KEY_LENGTH + IV_LENGTH);
        System.arraycopy(iv, 0, out, KEY_LENGTH, IV_LENGTH);
        return out;
    }

    /** The stream encrypted from its current position as the start of the object. */
    public InputStream encrypt(InputStream plain) {
        return new CtrStream(plain, newCipher(Cipher.ENCRYPT_MODE));
    }

    public InputStream decrypt(InputStream encrypted) {
        return new CtrStream(encrypted, newCipher(Cipher.DECRYPT_MODE));
    }

    private Cipher newCipher(int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES/CTR is not available", e);
        }
    }

    /** Runs every byte read through a CTR cipher, which maps n bytes to n bytes. */
    private static final class CtrStream extends FilterInputStream {
        private final Cipher cipher;

        CtrStream(InputStream in, Cipher cipher) {
            super(in);
            this.cipher = cipher;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n <= 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            if (n > 0) {
                try {
                    int out = cipher.update(b, off, n, b, off);
                    if (out != n) {
                        throw new IOException("cipher returned " + out + " of " + n + " bytes");
                    }
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            byte[] buf = new byte[8192];
            long skipped = 0;
            while (skipped < n) {
                int r = read(buf, 0, (int) Math.min(buf.length, n - skipped));
                if (r < 0) {
                    break;
                }
                skipped += r;
            }
            return skipped;
        }

        @Override
        public boolean markSupported() {
            return false;
        }
    }
}
