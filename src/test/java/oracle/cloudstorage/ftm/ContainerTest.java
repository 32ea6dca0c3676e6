/*
 * Covers account and container operations. These are reading account totals and metadata, and
 * creating containers by storage class, with encryption, or from a request config. They also
 * include getting, checking and paging through containers, plain and forced deletion, metadata
 * updates, and replication policies. Each test builds its containers from the inherited container
 * name plus suffixes such as -1, -e or _segments. It asserts both the returned values and the
 * exception types raised for bad input or missing containers. The put helper writes a zero-filled
 * object of the given size.
 */
package oracle.cloudstorage.ftm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import oracle.cloudstorage.ftm.exception.ContainerNotEmpty;
import oracle.cloudstorage.ftm.exception.ContainerNotFound;
import oracle.cloudstorage.ftm.exception.InvalidContainerReplicationPolicy;
import oracle.cloudstorage.ftm.exception.InvalidMetadataInput;
import oracle.cloudstorage.ftm.exception.InvalidQueryParameterLimit;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.model.CloudAccount;
import oracle.cloudstorage.ftm.model.CloudContainer;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicy;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicyRequestConfig;
import oracle.cloudstorage.ftm.model.CreateContainerRequestConfig;
import oracle.cloudstorage.ftm.model.ListContainersRequestConfig;
import oracle.cloudstorage.ftm.model.ReplicationPolicy;

/**
 * The account and its containers.
 */
public class ContainerTest extends ServiceTestBase {

    /**
     * Stores size zero bytes as object o in container c, so the object adds exactly size bytes,
     * which the account and container totals below rely on.
     */
    void put(String c, String o, int size) {
        ftm.uploadStream(null, c, o, new ByteArrayInputStream(new byte[size]));
    }

    @Test
    public void readsTheAccountAndUpdatesItsMetadata() {
        put(container, "o", 10);
        // The key has mixed case and the value a space. The read-back below expects the key
        // lowercased with the x-account-meta- prefix, and the space percent-encoded as %20.
        ftm.updateAccountMetadata(Collections.singletonMap("Owner_Team", "a b"), null);

        CloudAccount account = ftm.getAccount();
        assertEquals(USER, account.getName());
        // Only lower bounds are checked, since the account totals cover every container in the
        // account, not just this test's.
        assertTrue(account.getContainerCount() >= 1);
        assertTrue(account.getBytesUsed() >= 10);
        assertEquals("a%20b", account.getMetadata().getCustomMetadata().get("x-account-meta-owner-team"));
        try {
            // Null custom metadata with an empty system map is expected to raise
            // InvalidMetadataInput.
            ftm.updateAccountMetadata(null, new HashMap<String, String>());
            fail("InvalidMetadataInput expected");
        } catch (InvalidMetadataInput e) {
            // expected
        }
    }

    @Test
    public void createsStandardArchiveConfiguredAndEncryptedContainers() {
        CloudContainer standard = ftm.createContainer(container, CloudStorageClass.Standard);
        assertEquals("Standard", standard.getStorageClass());
        // A plain create has no server-side encryption policy, unlike createSSEEnabledContainer
        // below, which reports BASE_ENCRYPTION.
        assertNull(standard.getServerSideEncryptionPolicy());
        assertEquals("Archive", ftm.createContainer(container + "a", CloudStorageClass.Archive).getStorageClass());
        assertEquals("BASE_ENCRYPTION",
                ftm.createSSEEnabledContainer(container + "e", CloudStorageClass.Standard).getServerSideEncryptionPolicy());

        CreateContainerRequestConfig config = new CreateContainerRequestConfig();
        config.setContainerName(container + "c");
        config.setCustomMetadata(Collections.singletonMap("Color", "red"));
        Map<String, String> system = new HashMap<String, String>();
        // These system keys set the container's read and write ACLs, which getReadAcl and
        // getWriteAcl are expected to return unchanged.
        system.put("X-Container-Read", ".r:*");
        system.put("X-Container-Write", USER);
        config.setSystemMetadata(system);
        CloudContainer configured = ftm.createContainer(config);
        assertEquals("red", configured.getMetadata().getCustomMetadata().get("x-container-meta-color"));
        assertEquals(".r:*", configured.getMetadata().getReadAcl());
        assertEquals(USER, configured.getMetadata().getWriteAcl());
        try {
            // Creating an existing container again must raise ServiceException, and its status
            // code is expected to be 0.
            ftm.createContainer(container, CloudStorageClass.Standard);
            fail("ServiceException expected for an existing container");
        } catch (ServiceException e) {
            assertEquals(0, e.getHttpStatusCode());
        }
    }

    @Test
    public void getsTestsAndListsContainers() {
        put(container + "-1", "o", 5);
        put(container + "-2", "o", 5);
        put(container + "-3", "o", 5);

        CloudContainer got = ftm.getContainer(container + "-1");
        // Each helper container holds one 5-byte object, so the count is 1 and the bytes used are
        // 5.
        assertEquals(1, got.getObjectCount());
        assertEquals(5, got.getBytesUsed());
        assertTrue(ftm.containerExists(container + "-2"));
        assertFalse(ftm.containerExists(container + "-none"));
        assertTrue(ftm.listContainers().contains(container + "-3"));

        // Paging with prefix, marker and limit 1. The containers after container-1 that start with
        // the prefix are container-2 and container-3, and the limit keeps only the first,
        // container-2.
        ListContainersRequestConfig list = new ListContainersRequestConfig();
        list.setPrefix(container);
        list.setMarker(container + "-1");
        list.setLimit(1);
        assertEquals(Arrays.asList(container + "-2"), ftm.listContainers(list));
        // A limit of 0 is refused with InvalidQueryParameterLimit before any listing is returned.
        list.setLimit(0);
        try {
            ftm.listContainers(list);
            fail("InvalidQueryParameterLimit expected");
        } catch (InvalidQueryParameterLimit e) {
            // expected
        }
    }

    @Test
    public void deletesEmptyContainersAndForceDeletesFullOnes() throws Exception {
        put(container, "o", 5);
        try {
            ftm.deleteContainer(container);
            fail("ContainerNotEmpty expected");
        } catch (ContainerNotEmpty e) {
            // expected
        }
        // 2 MiB plus one byte uploaded with segmented() leaves segments in container_segments. The
        // check after forceDeleteContainer expects that container to be emptied as well.
        ftm.upload(segmented(), container, "slo", file("big", 2 * MIB + 1));

        ftm.forceDeleteContainer(container);
        assertFalse(ftm.containerExists(container));
        assertEquals(0, ftm.getContainer(container + "_segments").getObjectCount());
        // The emptied segments container still exists and has to be deleted separately. After
        // that, deleting the already-removed main container gives ContainerNotFound.
        ftm.deleteContainer(container + "_segments");
        try {
            ftm.deleteContainer(container);
            fail("ContainerNotFound expected");
        } catch (ContainerNotFound e) {
            // expected
        }
    }

    @Test
    public void updatesContainerMetadata() {
        ftm.createContainer(container, CloudStorageClass.Standard);
        // The custom key is given as x-container-meta-Size and read back as x-container-meta-size.
        // The quota header sets getQuotaBytes to 1000.
        ftm.updateContainerMetadata(container, Collections.singletonMap("x-container-meta-Size", "big"),
                Collections.singletonMap("X-Container-Meta-Quota-Bytes", "1000"));

        CloudContainer got = ftm.getContainer(container);
        assertEquals("big", got.getMetadata().getCustomMetadata().get("x-container-meta-size"));
        assertEquals(1000, got.getMetadata().getQuotaBytes());
        try {
            ftm.updateContainerMetadata(container + "-none", Collections.singletonMap("a", "b"), null);
            fail("ContainerNotFound expected");
        } catch (ContainerNotFound e) {
            // expected
        }
    }

    @Test
    public void setsAndGetsReplicationPolicies() {
        List<ReplicationPolicy> policies = ftm.getReplicationPolicies();
        // The service under test is expected to report one policy whose second replica is in
        // region-b.
        assertEquals(1, policies.size());
        assertEquals("region-b", policies.get(0).getReplicas().get(1).getGalaxyName());

        ftm.createContainer(container, CloudStorageClass.Standard);
        ContainerReplicationPolicyRequestConfig config = new ContainerReplicationPolicyRequestConfig();
        config.setSourceRegion("region-a");
        config.setTargetRegions(Arrays.asList("region-b"));
        config.setExternalTargetRegionUrls(Arrays.asList("https://elsewhere.example/v1/acct"));
        // Names region-a as the source, region-b as the target, and one external target URL.
        ftm.setContainerReplicationPolicy(container, config);

        ContainerReplicationPolicy policy = ftm.getContainerReplicationPolicy(container);
        assertEquals("active-passive", policy.getMode());
        assertEquals("region-a", policy.getSourceRegion().getName());
        assertEquals("http://localhost:8090", policy.getTargetRegions().get(0).getUrl());
        assertEquals("https://elsewhere.example/v1/acct", policy.getExternalTargetRegions().get(0).getUrl());

        // Without a source region the config is refused with InvalidContainerReplicationPolicy.
        // The source is set again before the next check, so only the missing container can cause
        // that failure.
        config.setSourceRegion(null);
        try {
            ftm.setContainerReplicationPolicy(container, config);
            fail("InvalidContainerReplicationPolicy expected");
        } catch (InvalidContainerReplicationPolicy e) {
            // expected
        }
        config.setSourceRegion("region-a");
        try {
            ftm.getContainerReplicationPolicy(container + "-none");
            fail("ContainerNotFound expected");
        } catch (ContainerNotFound e) {
            // expected
        }
    }
}
