// Stand-in for the object-storage client library: RSA envelope encryption.
package oracle.cloudstorage.api.cipher;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import oracle.cloudstorage.api.header.Header;

/**
 * Envelope encryption with an RSA key pair. The wrapped key (base64) is split into two halves,
 * stored as the envelopeKey1 and envelopeKey2 metadata headers; the digest header holds the hex
 * SHA-256 of the unwrapped key and IV and is checked after unwrapping.
 */
public class RSAEnvelopeCipher implements ICipher {

    private volatile PublicKey publicKey;
    private volatile PrivateKey privateKey;

    public RSAEnvelopeCipher() {
    }

    @Override
    public void setKeyPair(KeyPair keyPair) {
        if (keyPair == null) {
            throw new IllegalArgumentException("Invalid key pair: expected RSA keys, got none");
        }
        checkRsa(keyPair.getPublic());
        checkRsa(keyPair.getPrivate());
        this.publicKey = keyPair.getPublic();
        this.privateKey = keyPair.getPrivate();
    }

    private static void checkRsa(Key key) {
        if (key != null && !"RSA".equalsIgnoreCase(key.getAlgorithm())) {
            throw new IllegalArgumentException("Invalid key: expected RSA, got " + key.getAlgorithm());
        }
    }

    @Override
    public void seal(ContentKey key, oracle.cloudstorage.api.header.Map headers) {
        if (publicKey == null) {
            throw new IllegalArgumentException("Unable to encrypt: the key pair has no public key");
        }
        try {
            String envelope = CryptoUtils.encrypt(key.toBytes(), publicKey);
            int half = envelope.length() / 2;
            headers.put(Header.envelopeKey1.key, envelope.substring(0, half));
            headers.put(Header.envelopeKey2.key, envelope.substring(half));
            headers.put(Header.digest.key, CryptoUtils.sha256Hex(key.toBytes()));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Unable to encrypt: " + e.getMessage(), e);
        }
    }

    @Override
    public ContentKey open(java.util.Map<String, String> headers, PrivateKey key) throws GeneralSecurityException {
        String part1 = headers.get(Header.envelopeKey1.key);
        String part2 = headers.get(Header.envelopeKey2.key);
        if (part1 == null || part2 == null) {
            return null;
        }
        byte[] keyAndIv = CryptoUtils.decrypt(part1 + part2, key != null ? key : privateKey);
        String digest = headers.get(Header.digest.key);
        if (digest != null && !digest.equalsIgnoreCase(CryptoUtils.sha256Hex(keyAndIv))) {
            throw new GeneralSecurityException("envelope digest does not match");
        }
        return ContentKey.fromBytes(keyAndIv);
    }
}
