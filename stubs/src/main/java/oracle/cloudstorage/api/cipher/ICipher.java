// Stand-in for the object-storage client library: client-side encryption of a session.
package oracle.cloudstorage.api.cipher;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;

/**
 * Client-side encryption. A session with a cipher encrypts object PUT bodies with a fresh
 * {@link ContentKey} whose envelope goes into the object's metadata headers, and decrypts GET
 * bodies of objects that carry an envelope.
 */
public interface ICipher {

    /** Either half may be null until it is needed (public to encrypt, private to decrypt). */
    void setKeyPair(KeyPair keyPair);

    /**
     * Puts the envelope of the key and its digest into the headers. Throws
     * IllegalArgumentException when there is no public key.
     */
    void seal(ContentKey key, oracle.cloudstorage.api.header.Map headers);

    /**
     * The content key of an object from its headers, null if they hold no envelope. With a null
     * privateKey the cipher's own is used. Throws when the envelope cannot be unwrapped or the
     * digest does not match.
     */
    ContentKey open(java.util.Map<String, String> headers, PrivateKey privateKey) throws GeneralSecurityException;
}
