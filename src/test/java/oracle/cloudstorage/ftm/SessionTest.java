package oracle.cloudstorage.ftm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import oracle.cloudstorage.ftm.exception.AuthenticationFailure;
import oracle.cloudstorage.ftm.exception.FileTransferMangerShutdown;

/**
 * Signing in, and stopping a manager.
 */
public class SessionTest extends ServiceTestBase {

    @Test
    public void signsInWithAUserAloneOrWithServiceNameAndIdentityDomain() {
        FileTransferManager ftm = FileTransferManager.getDefaultFileTransferManager(auth(), config());
        assertEquals(USER, ftm.getAccount().getName());

        FileTransferAuth domainAuth = new FileTransferAuth(USER, PASSWORD.toCharArray(), "Storage",
                service.getUrl(), "mydomain");
        FileTransferManager domainFtm = FileTransferManager.getDefaultFileTransferManager(domainAuth);
        assertEquals("Storage-mydomain", domainFtm.getAccount().getName());
        // The first caller's manager stays signed in as its own user.
        assertEquals(USER, ftm.getAccount().getName());
        assertTrue(FileTransferManager.getApiVersion().matches("\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void aWrongPasswordGivesAuthenticationFailure() {
        try {
            FileTransferManager.getDefaultFileTransferManager(
                    new FileTransferAuth(USER, "wrong".toCharArray(), service.getUrl()), config());
            fail("AuthenticationFailure expected");
        } catch (AuthenticationFailure e) {
            // expected
        }
    }

    @Test
    public void afterShutdownCallsGiveFileTransferMangerShutdownAndANewManagerIsMade() {
        FileTransferManager ftm = manager();
        ftm.uploadStream(null, name("shutdown"), "o", new ByteArrayInputStream(new byte[3]));
        ftm.shutdown();
        try {
            ftm.uploadStream(null, name("shutdown"), "o", new ByteArrayInputStream(new byte[3]));
            fail("FileTransferMangerShutdown expected");
        } catch (FileTransferMangerShutdown e) {
            // expected
        }
        assertTrue(manager() != ftm);
    }

    @Test
    public void afterShutdownNowCallsGiveFileTransferMangerShutdown() {
        FileTransferManager ftm = manager();
        ftm.shutdownNow();
        try {
            ftm.downloadStream(null, "c", "o");
            fail("FileTransferMangerShutdown expected");
        } catch (FileTransferMangerShutdown e) {
            // expected
        }
    }
}
