/*
 * Tests single-object operations. These are reading properties, existence checks, and listing with
 * delimiter, prefix and marker. They also cover deleting plain and segmented objects one at a time
 * and in bulk, setting versus updating metadata, and copying with kept or fresh metadata,
 * including segmented copies and refused copies. put stores a zero-filled object, and putSegmented
 * stores a file of 2 MiB plus 3 bytes with segmented settings. segmentCount counts the objects in
 * the container's _segments companion, which the delete test uses to see that segments are removed
 * with their object.
 */
package oracle.cloudstorage.ftm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import oracle.cloudstorage.ftm.exception.ContainerNotFound;
import oracle.cloudstorage.ftm.exception.ObjectNotFound;
import oracle.cloudstorage.ftm.exception.UnsupportedObjectType;
import oracle.cloudstorage.ftm.model.CloudObject;
import oracle.cloudstorage.ftm.model.CopyObjectRequestConfig;
import oracle.cloudstorage.ftm.model.DeleteObjectsResult;
import oracle.cloudstorage.ftm.model.ListObjectsRequestConfig;

/**
 * Objects: reading, listing, deleting, metadata and copies.
 */
public class ObjectTest extends ServiceTestBase {

    void put(String o, int size) {
        ftm.uploadStream(null, container, o, new ByteArrayInputStream(new byte[size]));
    }

    /**
     * Slashes in the object name are replaced for the local file name, so an object "d/x" would be
     * written locally as d_x and no subfolder is needed.
     */
    File putSegmented(String o) throws Exception {
        File f = file(o.replace('/', '_'), 2 * MIB + 3);
        ftm.upload(segmented(), container, o, f);
        return f;
    }

    /**
     * Counts every object in container_segments. After one putSegmented of 2 MiB plus 3 bytes this
     * is 3.
     */
    int segmentCount() {
        return ftm.listObjects(container + "_segments").size();
    }

    @Test
    public void getsTestsAndListsObjects() {
        // The name a b+c has a space and a plus, which must come back unchanged from getObject and
        // from the listing.
        put("a b+c", 7);
        put("d/e", 1);
        put("d/f", 1);

        CloudObject object = ftm.getObject(container, "a b+c");
        assertEquals(7, object.getContentLength());
        assertEquals("a b+c", object.getName());
        assertEquals(32, object.getETag().length());
        assertTrue(ftm.objectExists(container, "d/e"));
        assertFalse(ftm.objectExists(container, "d/none"));
        try {
            ftm.getObject(container, "none");
            fail("ObjectNotFound expected");
        } catch (ObjectNotFound e) {
            // expected
        }

        assertEquals(Arrays.asList("a b+c", "d/e", "d/f"), ftm.listObjects(container));
        ListObjectsRequestConfig list = new ListObjectsRequestConfig();
        // With delimiter /, d/e and d/f collapse into the single entry d/, while a b+c has no
        // slash and is listed as is.
        list.setDelimiter("/");
        assertEquals(Arrays.asList("a b+c", "d/"), ftm.listObjects(container, list));
        list = new ListObjectsRequestConfig();
        list.setPrefix("d/");
        // Prefix d/ with marker d/e returns only the names after d/e, here d/f.
        list.setMarker("d/e");
        assertEquals(Arrays.asList("d/f"), ftm.listObjects(container, list));
        try {
            ftm.listObjects(container + "-none");
            fail("ContainerNotFound expected");
        } catch (ContainerNotFound e) {
            // expected
        }
    }

    @Test
    public void deletesPlainAndSegmentedObjectsAndReportsMissingOnes() throws Exception {
        put("plain", 3);
        putSegmented("slo");
        assertEquals(3, segmentCount());

        ftm.deleteObject(container, "plain");
        // Deleting the segmented object is expected to remove its segments too, so the segments
        // container ends up empty.
        ftm.deleteObject(container, "slo");
        assertEquals(Collections.emptyList(), ftm.listObjects(container));
        assertEquals(0, segmentCount());
        try {
            ftm.deleteObject(container, "plain");
            fail("ObjectNotFound expected");
        } catch (ObjectNotFound e) {
            // expected
        }

        put("x", 1);
        put("y", 1);
        // Bulk delete goes on past a missing name. x and y are deleted, and missing is reported as
        // one error carrying ObjectNotFound.
        DeleteObjectsResult result = ftm.deleteObjects(container, Arrays.asList("x", "missing", "y"));
        assertEquals(Arrays.asList("x", "y"), result.getObjectsDeleted());
        assertEquals(1, result.getDeleteObjectErrors().size());
        assertEquals("missing", result.getDeleteObjectErrors().get(0).getObjectName());
        assertTrue(result.getDeleteObjectErrors().get(0).getException() instanceof ObjectNotFound);
    }

    @Test
    public void setsAndUpdatesObjectMetadata() {
        put("m", 4);
        Map<String, String> custom = new HashMap<String, String>();
        custom.put("Color", "red");
        custom.put("Shape", "round");
        ftm.setObjectMetadata(container, "m", custom, Collections.singletonMap("Content-Type", "text/plain"));
        // set replaces the custom metadata; update merges with it
        ftm.setObjectMetadata(container, "m", Collections.singletonMap("color", "blue"), null);
        // The second set already dropped shape and made color blue, and the update then adds size.
        // Content-Type from the first set call is expected to remain.
        ftm.updateObjectMetadata(container, "m", Collections.singletonMap("size", "small"), null);

        // Custom keys read back lowercased with the x-object-meta- prefix. A content length of 4
        // shows that metadata calls leave the data alone.
        CloudObject object = ftm.getObject(container, "m");
        Map<String, String> meta = object.getObjectMetadata().getCustomMetadata();
        assertEquals("blue", meta.get("x-object-meta-color"));
        assertEquals("small", meta.get("x-object-meta-size"));
        assertNull(meta.get("x-object-meta-shape"));
        assertEquals("text/plain", object.getObjectMetadata().getSystemMetadata().get("content-type"));
        assertEquals(4, object.getContentLength());
        try {
            ftm.updateObjectMetadata(container, "none", custom, null);
            fail("ObjectNotFound expected");
        } catch (ObjectNotFound e) {
            // expected
        }
    }

    @Test
    public void copiesPlainAndSegmentedObjectsWithKeptOrFreshMetadata() throws Exception {
        put("src", 9);
        ftm.setObjectMetadata(container, "src", Collections.singletonMap("color", "red"), null);
        ftm.createContainer(container + "-t", CloudStorageClass.Standard);
        // A copy without config keeps the source's ETag and custom metadata.
        CloudObject copy = ftm.copyObject(container, "src", container + "-t", "kept");
        assertEquals(ftm.getObject(container, "src").getETag(), copy.getETag());
        assertEquals("red", copy.getObjectMetadata().getCustomMetadata().get("x-object-meta-color"));

        CopyObjectRequestConfig fresh = new CopyObjectRequestConfig();
        // Fresh metadata drops the source's color and keeps only the shape given here.
        fresh.setFreshMetadataRequested(true);
        fresh.setCustomMetadata(Collections.singletonMap("shape", "flat"));
        copy = ftm.copyObject(container, "src", container + "-t", "fresh", fresh);
        assertNull(copy.getObjectMetadata().getCustomMetadata().get("x-object-meta-color"));
        assertEquals("flat", copy.getObjectMetadata().getCustomMetadata().get("x-object-meta-shape"));

        File f = putSegmented("big");
        copy = ftm.copyObject(container, "big", container + "-t", "bigcopy");
        // Copying a segmented object gives a segmented copy. The source is then deleted and the
        // copy still downloads equal to the file, so the copy's data does not depend on the source
        // object.
        assertTrue(copy.isSLO());
        ftm.deleteObject(container, "big");
        File out = new File(tmp.getRoot(), "bigcopy");
        ftm.download(null, container + "-t", "bigcopy", out);
        assertArrayEquals(bytes(f), bytes(out));
    }

    @Test
    public void copyingIntoAMissingContainerOrFromADynamicLargeObjectFails() {
        put("src", 1);
        try {
            // A missing target container is expected to give ContainerNotFound.
            ftm.copyObject(container, "src", container + "-none", "t");
            fail("ContainerNotFound expected");
        } catch (ContainerNotFound e) {
            // expected
        }
        // The X-Object-Manifest header makes src a dynamic large object, which copyObject is
        // expected to refuse with UnsupportedObjectType.
        ftm.setObjectMetadata(container, "src", null, Collections.singletonMap("X-Object-Manifest", container + "/p"));
        try {
            ftm.copyObject(container, "src", container, "t");
            fail("UnsupportedObjectType expected");
        } catch (UnsupportedObjectType e) {
            // expected
        }
    }
}
