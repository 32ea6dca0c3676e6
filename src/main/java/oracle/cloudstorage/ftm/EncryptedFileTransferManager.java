package oracle.cloudstorage.ftm;

import java.security.PrivateKey;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.cipher.ICipher;
import oracle.cloudstorage.api.cipher.RSAEnvelopeCipher;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.InvalidEncryptionKeyException;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.internal.FtmConfigParams;
import oracle.cloudstorage.ftm.internal.FtmSession;
import oracle.cloudstorage.ftm.internal.FtmSessionBuilder;
import oracle.cloudstorage.ftm.internal.InputValidationUtils;
import oracle.cloudstorage.ftm.internal.RestApiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same singleton scheme as FileTransferManager, but with its own static instance. Every session it
 * builds carries an RSA envelope cipher, so transfers through it are encrypted and decrypted with
 * the configured key pair.
 */
public class EncryptedFileTransferManager extends AbstractFileTransferManager {

    static final Logger logger = LoggerFactory.getLogger(EncryptedFileTransferManager.class);

    protected volatile static EncryptedFileTransferManager instance = null;

    /**
     * Private: instances come only from getDefaultFileTransferManager. A null config falls back to
     * defaults, although the factory rejects a null config before reaching this constructor.
     */
    private EncryptedFileTransferManager(FileTransferManagerConfig managerConfig) {
        if (managerConfig != null) {
            this.managerConfig = managerConfig;
        } else {
            this.managerConfig = new FileTransferManagerConfig();
        }
        // The data pool is sized from the config present when the instance is built, e.g. 25
        // threads with the default config.
        dataTransferPool = Executors.newFixedThreadPool(this.managerConfig.getMaxDataTransferThreads());
        // The management pool is fixed at 10 threads regardless of the config.
        managementThreadPool = Executors.newFixedThreadPool(FtmConfigParams.FTM_DEFAULT_MANIFEST_THREADS);
    }

    /**
     * Gets an instance of the <code>EncryptedFileTransferManager</code> for
     * the identity domain of the caller. The returned object contains
     * a session cache of REST sessions for the supplied end user
     * credentials.
     * <br><br/>
     * <code>EncryptedFileTransferManager</code> provides the encryption
     * functionality that complements {@link
     * FileTransferManager <code>FileTransferManager</code>}. It allows a
     * single instance of the class (and therefore its associated thread pool)
     * to perform authenticated file operations in the REST cloud service.
     * <p>An <code>EncryptedFileTransferManager</code> object requires a
     * <code>FileTransferAuth</code> parameter containing the end user
     * credentials that are used for managing files. When it receives a file
     * management request, the object authenticates the end user to the REST
     * service by using the given credentials. If the user has an existing
     * cached session, the object uses it without creating a new session.
     * Authentication is then applied to the request and it is submitted to
     * the REST API.
     * <p>The <code>FileTransferManagerConfig</code> must carry a key pair with
     * at least a private or a public key. The key pair is used to encrypt and
     * decrypt objects during upload and download operations.
     *
     * <p>The integrity of each data transfer is verified before it is sent,
     * and a MD5 digest is computed on the client and then compared with a
     * digest created server-side after object data are uploaded. If the digests
     * match, upload has succeeded.
     * <p>For object transfers that use multiple connections (multipart
     * transfers), maximum thread parallelism is controlled by the
     * <code>FileTransferManagerConfig</code> object passed to this call.
     *
     * @param fileTransferAuth  the credentials to use for managing all the
     *                          files in the identity domain under the current
     *                          user.
     * @param managerConfig     control parameters to control upload multi-part
     *                          parameters and REST API retry parameters, and
     *                          the encryption key pair.
     *
     * @return                  the <code>EncryptedFileTransferManager</code> instance
     *                          for the specified credentials.
     *
     * @throws                  oracle.cloudstorage.ftm.exception.ClientException
     *                          if there is an error
     *                          creating the instance, for example, invalid
     *                          credentials or a missing key pair.
     * @throws                  oracle.cloudstorage.ftm.exception.ServiceException
     *                          if there is an error creating the instance, for example, an invalid
     *                          API version.
     */
    public static EncryptedFileTransferManager getDefaultFileTransferManager(
            FileTransferAuth fileTransferAuth, FileTransferManagerConfig managerConfig)
            throws ClientException, ServiceException {

        // Checked before any instance is created or reused, so a missing key pair fails without
        // touching the singleton. One key alone, private or public, is accepted; only both missing
        // is rejected.
        if (managerConfig == null || managerConfig.getKeyPair() == null ||
        	(managerConfig.getKeyPair().getPrivate() == null && managerConfig.getKeyPair().getPublic() == null)) {
            throw new InvalidEncryptionKeyException();
        }

        // Double-checked creation on a volatile field, so the unlocked read sees a fully built
        // instance. A shut-down instance, or one made for other credentials, is replaced rather
        // than reused; holders of the old one keep their own. The lock is
        // FileTransferManager.class, the same monitor the plain manager's factory uses, so the two
        // factories serialize against each other.
        List<String> owner = authOwnerOf(fileTransferAuth);
        EncryptedFileTransferManager manager = instance;
        if ((manager == null) || manager.shutdown || !Objects.equals(owner, manager.authOwner)) {
            synchronized (FileTransferManager.class) {
                manager = instance;
                if ((null == manager) || manager.shutdown || !Objects.equals(owner, manager.authOwner)) {
                    // Runs before construction; if it throws, the instance field keeps its
                    // previous value.
                    getApiVersion();
                    manager = new EncryptedFileTransferManager(managerConfig);
                    manager.authOwner = owner;
                    instance = manager;
                }
            }
        }
                
        // Identity comparison: a different config object with equal values still replaces the
        // current one. The instance is shared, so this changes the config for every holder of it.
        if (manager.getFileTransferManagerConfig() != managerConfig) {
            manager.setFileTransferManagerConfig(managerConfig);
        }

        // Set on every call, so the same user's latest credentials sign the instance in again.
        manager.setFileTransferAuth(fileTransferAuth);
        return manager;
    }

    /**
     * Creates a session using an RSA envelope cipher for use with an
     * EncryptedFileTransferManager instance.
     *
     * @return  an encrypted session.
     */
    @Override
    protected ISession initSession() {

        // A fresh cipher per session, loaded with the key pair of the config current at session
        // creation.
        ICipher cipher = new RSAEnvelopeCipher();
        cipher.setKeyPair(managerConfig.getKeyPair());
        return new FtmSessionBuilder(new FtmSession(managerConfig,cipher)).session();
    }

    /**
     * This is what marks the manager as encrypting, as opposed to the plain FileTransferManager.
     */
    @Override
    protected boolean encryptionEnabled() {
        return true;
    }

    /**
     * This method re-encrypts a previously uploaded object that was encrypted
     * with the old key
     * pair using the new key pair. The method downloads the existing object,
     * then deletes the existing object and replaces it with a re-encrypted object.
     * <p/>
     * If the object has been converted into a manifest, re-encryption should have been
     * done in the SLO/DLO segments. The manifest and segments are scanned one by one.
     * The SLO/DLO segments are re-encrypted and the manifest will be re-uploaded.
     * <p/>
     * If the object was not previously encrypted, then after the rotateKey
     * operation, it will be encrypted (using the new key pair).
     * Attempting to rotate a key on an unencrypted object has no negative
     * side-effects.
     *
     * @param containerName the container holding the objects to be re-encrypted.
     *                      Must be non-null. Cannot be empty.
     * @param objectName    the object to be re-encrypted.
     *                      Must be non-null. Cannot be empty.
     * @param oldPrivKey    the old private key that was used by the SDK up until this point.
     * 						This is the private component of the old RSA key pair used
     *                      to encrypt the object being re-encrypted.
     *
     * @throws IllegalArgumentException if any of the parameters are invalid or null.
     */

    public void rotateKey(String containerName, String objectName, PrivateKey oldPrivKey) {

        // All arguments are validated before any network work, so a bad name or a null old key
        // fails with nothing downloaded or deleted.
        InputValidationUtils.validateContainerName(containerName);
        InputValidationUtils.validateObjectName(objectName);
        if (oldPrivKey == null) {
            throw new IllegalArgumentException("The old private key parameter is null.");
        }

        // The data transfer pool is passed along, so the re-encryption transfers share threads
        // with other transfers of this manager.
        RestApiUtils.rotateKey(managerConfig, getSession(), dataTransferPool, containerName, objectName, oldPrivKey);
    }
}
