package oracle.cloudstorage.ftm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StorageService;

/**
 * Starts the storage service stand-in once, in-process on a free port, and signs the managers in
 * to it the way a caller does.
 */
public abstract class ServiceTestBase {

    protected static final String USER = "tester";
    protected static final String PASSWORD = "secret";
    protected static final long RESTORE_DELAY_MILLIS = 1500;

    protected static final int MIB = 1024 * 1024;

    protected static StorageService service;

    /** A plain manager signed in before each test, and a container name of its own. */
    protected FileTransferManager ftm;
    protected String container;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static synchronized void startService() throws IOException {
        if (service == null) {
            // Resume records of segmented uploads go under the user's home.
            System.setProperty("user.home", Files.createTempDirectory("ftm-home").toString());
            String policies = new String(Files.readAllBytes(new File("stubs/replication-policies.json").toPath()),
                    "UTF-8");
            service = new StorageService(0, USER, PASSWORD, policies, RESTORE_DELAY_MILLIS).start();
        }
    }

    @Before
    public void signIn() {
        ftm = manager();
        container = name(getClass().getSimpleName().toLowerCase());
    }

    protected static FileTransferAuth auth() {
        return new FileTransferAuth(USER, PASSWORD.toCharArray(), service.getUrl());
    }

    /** A config whose failed requests are not retried, so error paths stay quick. */
    protected static FileTransferManagerConfig config() {
        FileTransferManagerConfig config = new FileTransferManagerConfig();
        config.setMaxRestApiRetries(1);
        return config;
    }

    protected static FileTransferManager manager() {
        return FileTransferManager.getDefaultFileTransferManager(auth(), config());
    }

    /** An upload config with the smallest segment size, 1 MiB. */
    protected static UploadConfig segmented() {
        UploadConfig config = new UploadConfig();
        config.setSegmentSize(MIB);
        return config;
    }

    /** A unique container name for one test. */
    protected static String name(String prefix) {
        return prefix + "-" + Long.toHexString(System.nanoTime());
    }

    protected File file(String name, int size) throws IOException {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    protected static byte[] bytes(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }
}
