/*
 * Exercises transfers of several files at once and of whole directories. The tests cover
 * multi-file upload with progress events and skipping, async multi-file download, and directory
 * upload with or without subdirectories. They also cover directory download back to disk and the
 * error for a prefix with no objects. Results are checked through the state and the completed and
 * skipped lists of MultiFileTransferResult, and downloaded files are compared byte for byte with
 * the originals.
 */
package oracle.cloudstorage.ftm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import oracle.cloudstorage.ftm.exception.NoObjectsFound;
import oracle.cloudstorage.ftm.model.TransferEventType;
import oracle.cloudstorage.ftm.model.TransferProgressEvent;
import oracle.cloudstorage.ftm.model.TransferProgressListener;

/**
 * Transfers of many files and of directories.
 */
public class MultiFileTest extends ServiceTestBase {

    @Test
    public void uploadsManyFilesReportingEventsAndSkippingExistingObjects() throws Exception {
        File a = file("a.txt", 10);
        File b = file("b.txt", 2 * MIB);
        // b is uploaded first so that, with overwrite turned off below, the multi-file upload
        // skips it.
        ftm.upload(null, container, "b", b);

        // Synchronized because the listener may be called from the transfer's threads.
        final List<TransferEventType> events = Collections.synchronizedList(new ArrayList<TransferEventType>());
        UploadConfig config = segmented();
        config.setOverwrite(false);
        config.setTransferProgressListener(new TransferProgressListener() {
            @Override
            public void progressUpdateReceived(TransferProgressEvent event) {
                events.add(event.getEventType());
            }
        });
        // The object name dir\a is expected back as dir/a, so backslashes in object names come out
        // as slashes.
        MultiFileTransferResult result = ftm.uploadMultipleFiles(config, container,
                Arrays.asList(new FileObjectTransferConfig(a, "dir\\a"), new FileObjectTransferConfig(b, "b")));

        // A skip does not spoil the overall state: one completed plus one skipped still counts as
        // Completed.
        assertEquals(MultiFileTransferState.Completed, result.getTransferState());
        assertEquals(1, result.getCompletedTransferResults().size());
        assertEquals("dir/a", result.getCompletedTransferResults().get(0).getObjectName());
        assertEquals(1, result.getSkippedTransferResults().size());
        // Events come in order: preparing, started, a's completion, b's skip, then the closing
        // multi-file event.
        assertEquals(Arrays.asList(TransferEventType.TRANSFER_PREPARING_EVENT,
                TransferEventType.MULTIFILE_TRANSFER_STARTED_EVENT, TransferEventType.TRANSFER_COMPLETED_EVENT,
                TransferEventType.TRANSFER_SKIPPED_EVENT, TransferEventType.MULTIFILE_TRANSFER_COMPLETED_EVENT),
                events);
    }

    @Test
    public void downloadsManyObjects() throws Exception {
        File a = file("a.txt", 100);
        File b = file("b.txt", 2 * MIB + 1);
        // Both uploads use segmented(), so the larger one, at 2 MiB plus one byte, is stored as
        // segments, and the byte comparisons check that it reads back whole.
        ftm.upload(segmented(), container, "a", a);
        ftm.upload(segmented(), container, "b", b);
        File outA = new File(tmp.getRoot(), "out/a");
        File outB = new File(tmp.getRoot(), "out/b");
        MultiFileTransferResult result = ftm.downloadMultipleFilesAsync(null, container,
                Arrays.asList(new FileObjectTransferConfig(outA, "a"), new FileObjectTransferConfig(outB, "b")))
                .getResult();

        assertEquals(MultiFileTransferState.Completed, result.getTransferState());
        assertEquals(2, result.getCompletedTransferResults().size());
        assertArrayEquals(bytes(a), bytes(outA));
        assertArrayEquals(bytes(b), bytes(outB));
    }

    @Test
    public void uploadsADirectoryFlatOrWithSubdirectoriesAndDownloadsItBack() throws Exception {
        File dir = tmp.newFolder("src");
        File top = new File(dir, "top.txt");
        File nested = new File(dir, "sub/nested.txt");
        nested.getParentFile().mkdirs();
        java.nio.file.Files.write(top.toPath(), "top".getBytes("UTF-8"));
        java.nio.file.Files.write(nested.toPath(), "nested".getBytes("UTF-8"));

        // With false only top.txt goes up under flat/, since nested.txt sits in sub/. With true
        // both go under deep/, and the sub/ path is kept.
        MultiFileTransferResult flat = ftm.uploadDirectory(null, container, "flat/", dir, false);
        assertEquals(MultiFileTransferState.Completed, flat.getTransferState());
        MultiFileTransferResult deep = ftm.uploadDirectory(null, container, "deep/", dir, true);
        assertEquals(2, deep.getCompletedTransferResults().size());
        // The sorted listing has no flat/sub/nested.txt, which confirms the flat upload left out
        // the subdirectory.
        assertEquals(Arrays.asList("deep/sub/nested.txt", "deep/top.txt", "flat/top.txt"), ftm.listObjects(container));

        File out = tmp.newFolder("dest");
        // The prefix deep/ is dropped on download, so deep/sub/nested.txt lands at
        // dest/sub/nested.txt, and the missing sub folder is created.
        MultiFileTransferResult down = ftm.downloadDirectory(null, container, "deep/", out);
        assertEquals(MultiFileTransferState.Completed, down.getTransferState());
        assertEquals("nested", new String(bytes(new File(out, "sub/nested.txt")), "UTF-8"));
        assertEquals("top", new String(bytes(new File(out, "top.txt")), "UTF-8"));
    }

    @Test
    public void downloadingAnEmptyPrefixGivesNoObjectsFound() throws Exception {
        ftm.upload(null, container, "a", file("a", 1));
        try {
            // No object starts with nothing/, so downloadDirectory is expected to throw
            // NoObjectsFound.
            ftm.downloadDirectory(null, container, "nothing/", tmp.newFolder("dest"));
            fail("NoObjectsFound expected");
        } catch (NoObjectsFound e) {
            assertTrue(ftm.getRequestCount().get() >= 0);
        }
    }
}
