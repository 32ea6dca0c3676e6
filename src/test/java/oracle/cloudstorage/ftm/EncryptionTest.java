/*
 * Checks client-side encryption through EncryptedFileTransferManager built with an RSA key pair.
 * The tests cover round trips for small, segmented and streamed uploads, and check that the stored
 * bytes differ from the file. They also check that another key pair cannot decrypt, and that
 * rotateKey makes objects open with the new pair and no longer with the old one. A missing or
 * non-RSA key pair is refused when the manager is built. Two 2048-bit RSA pairs are made once per
 * class and shared by every test, which builds fresh managers from them through encrypted.
 */
package oracle.cloudstorage.ftm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.cloudstorage.ftm.exception.DecryptionFailed;
import oracle.cloudstorage.ftm.exception.InvalidEncryptionKeyException;

/**
 * Client-side encryption with EncryptedFileTransferManager, and key rotation.
 */
public class EncryptionTest extends ServiceTestBase {

    /**
     * Two distinct pairs set once in makeKeys, so each serves as the wrong key for the other.
     */
    static KeyPair keys;
    static KeyPair otherKeys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        otherKeys = generator.generateKeyPair();
    }

    /**
     * Adds the key pair to the base config and builds a manager. With no pair or a non-RSA pair,
     * the factory throws InvalidEncryptionKeyException, as the last test checks.
     */
    static EncryptedFileTransferManager encrypted(KeyPair keyPair) {
        FileTransferManagerConfig config = config();
        config.setKeyPair(keyPair);
        return EncryptedFileTransferManager.getDefaultFileTransferManager(auth(), config);
    }

    File download(AbstractFileTransferManager ftm, String container, String object) {
        // Writes under an out/ subfolder named after the object and asserts the transfer completed
        // before returning the file.
        File out = new File(tmp.getRoot(), "out/" + object);
        assertEquals(TransferState.Completed, ftm.download(null, container, object, out).getState());
        return out;
    }

    @Test
    public void encryptsUploadsAndDecryptsDownloads() throws Exception {
        File small = file("small", 5000);
        File big = file("big", 2 * MIB + 100);
        EncryptedFileTransferManager ftm = encrypted(keys);
        ftm.upload(null, container, "small", small);
        ftm.upload(segmented(), container, "big", big);
        // MIB + 1 bytes with a segment size of MIB gives two segments, the second one byte long.
        byte[] streamed = bytes(file("streamed", MIB + 1));
        ftm.uploadSegmentedStream(null, container, "streamed", MIB, new ByteArrayInputStream(streamed));

        assertArrayEquals(bytes(small), bytes(download(ftm, container, "small")));
        assertArrayEquals(bytes(big), bytes(download(ftm, container, "big")));
        assertArrayEquals(streamed, bytes(download(ftm, container, "streamed")));

        // What the service stores is not the file.
        byte[] stored = bytes(download(manager(), container, "small"));
        // The stored bytes have the same length as the 5000-byte file but not the same content.
        assertEquals(small.length(), stored.length);
        assertFalse(Arrays.equals(bytes(small), stored));
    }

    @Test
    public void anotherKeyPairCannotDecrypt() throws Exception {
        encrypted(keys).upload(null, container, "small", file("small", 100));
        encrypted(keys).upload(segmented(), container, "big", file("big", 2 * MIB));

        EncryptedFileTransferManager other = encrypted(otherKeys);
        // Both the plain and the segmented object must fail with DecryptionFailed under the other
        // pair.
        for (String object : new String[] { "small", "big" }) {
            try {
                other.download(null, container, object, new File(tmp.getRoot(), object));
                fail("DecryptionFailed expected for " + object);
            } catch (DecryptionFailed e) {
                // expected
            }
        }
    }

    @Test
    public void rotatedObjectsOpenWithTheNewKeyPairOnly() throws Exception {
        File small = file("small", 100);
        File big = file("big", 2 * MIB + 1);
        EncryptedFileTransferManager ftm = encrypted(otherKeys);
        ftm.upload(null, container, "small", small);
        ftm.upload(segmented(), container, "big", big);

        // The manager holding keys rotates each object, given the private key of otherKeys that
        // they were uploaded with. Afterwards keys opens both objects and otherKeys no longer
        // does.
        ftm = encrypted(keys);
        ftm.rotateKey(container, "small", otherKeys.getPrivate());
        ftm.rotateKey(container, "big", otherKeys.getPrivate());

        assertArrayEquals(bytes(small), bytes(download(ftm, container, "small")));
        assertArrayEquals(bytes(big), bytes(download(ftm, container, "big")));
        try {
            encrypted(otherKeys).download(null, container, "small", new File(tmp.getRoot(), "x"));
            fail("DecryptionFailed expected");
        } catch (DecryptionFailed e) {
            // expected
        }
    }

    @Test
    public void aConfigWithoutAKeyPairOrWithANonRsaKeyPairIsRefused() throws Exception {
        try {
            // config() without setKeyPair carries no key pair, so building the manager must fail.
            EncryptedFileTransferManager.getDefaultFileTransferManager(auth(), config());
            fail("InvalidEncryptionKeyException expected");
        } catch (InvalidEncryptionKeyException e) {
            // expected
        }
        try {
            // An EC pair is refused just as a missing pair is.
            encrypted(KeyPairGenerator.getInstance("EC").generateKeyPair());
            fail("InvalidEncryptionKeyException expected");
        } catch (InvalidEncryptionKeyException e) {
            // expected
        }
    }
}
