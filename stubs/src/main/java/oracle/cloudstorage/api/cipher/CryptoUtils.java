// Stand-in for the object-storage client library: RSA envelope helpers.
package oracle.cloudstorage.api.cipher;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The envelope of an object is its AES key and IV (48 bytes) wrapped with the RSA public key
 * (RSA/ECB/OAEPWithSHA-256AndMGF1Padding), in base64.
 */
public final class CryptoUtils {

    static final String RSA_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    private CryptoUtils() {
    }

    /** Unwraps an envelope (both halves joined): the key and IV, or an exception. */
    public static byte[] decrypt(String envelope, PrivateKey privateKey) throws GeneralSecurityException {
        if (privateKey == null) {
            throw new InvalidKeyException("no private key to decrypt the envelope");
        }
        if (envelope == null || envelope.isEmpty()) {
            throw new GeneralSecurityException("no envelope");
        }
        byte[] wrapped;
        try {
            wrapped = Base64.getDecoder().decode(envelope.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("envelope is not base64: " + e.getMessage(), e);
        }
        Cipher rsa = Cipher.getInstance(RSA_TRANSFORMATION);
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        return rsa.doFinal(wrapped);
    }

    /** Wraps key and IV with the public key, in base64. */
    public static String encrypt(byte[] keyAndIv, PublicKey publicKey) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance(RSA_TRANSFORMATION);
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.getEncoder().encodeToString(rsa.doFinal(keyAndIv));
    }

    /** Lower-case hex SHA-256. */
    public static String sha256Hex(byte[] data) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
