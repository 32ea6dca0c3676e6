/*
 * Exercises archive upload, where a local tar file, plain or gzip- or bzip2-compressed, is sent so
 * that the service stores its members as separate objects. The archive helper builds small tar
 * files on the fly. The tests check synchronous and async single uploads, finding the format from
 * the file when it is null, rejecting a corrupt archive, and the event order and partial-failure
 * result of a multi-archive upload. Each test uses the container, manager and temporary folder
 * from ServiceTestBase.
 */
package oracle.cloudstorage.ftm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Test;

import oracle.cloudstorage.ftm.exception.InvalidSourceFile;
import oracle.cloudstorage.ftm.model.ArchiveFileFormat;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadConfig;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadProgressListener;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadResult;
import oracle.cloudstorage.ftm.model.ArchiveTransferProgressEvent;
import oracle.cloudstorage.ftm.model.MultiArchiveFileUploadResult;
import oracle.cloudstorage.ftm.model.TransferEventType;

/**
 * Archives uploaded for extraction by the service.
 */
public class ArchiveUploadTest extends ServiceTestBase {

    /**
     * Writes a tar with two members, one.txt and dir/two.txt, whose contents are their own names
     * in UTF-8. The name's suffix picks the compression: "a.tar.gz" is gzipped, "a.tar.bz2" is
     * bzip2ed and "a.tar" stays plain.
     */
    File archive(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        OutputStream out = new FileOutputStream(f);
        if (name.endsWith(".gz")) {
            out = new GzipCompressorOutputStream(out);
        } else if (name.endsWith(".bz2")) {
            out = new BZip2CompressorOutputStream(out);
        }
        // Closing the tar stream in try-with-resources also closes the wrapped compressor and file
        // stream, which writes the compression trailer; without it the archive would be truncated.
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(out)) {
            for (String member : new String[] { "one.txt", "dir/two.txt" }) {
                byte[] data = member.getBytes("UTF-8");
                TarArchiveEntry entry = new TarArchiveEntry(member);
                // The entry size must equal the number of bytes written before closeArchiveEntry,
                // or the tar stream throws an IOException.
                entry.setSize(data.length);
                tar.putArchiveEntry(entry);
                tar.write(data);
                tar.closeArchiveEntry();
            }
        }
        return f;
    }

    @Test
    public void uploadsTarTarGzAndTarBz2ArchivesForExtraction() throws Exception {
        ArchiveFileUploadResult tar = ftm.uploadArchiveFile(container, "t", archive("a.tar"), ArchiveFileFormat.TAR);
        assertEquals(TransferState.Completed, tar.getState());
        // Two objects are expected because the archive holds two members.
        assertEquals(2, tar.getFilesCreated());
        // The format is found from the file when none is given.
        assertEquals(TransferState.Completed, ftm.uploadArchiveFile(container, "g", archive("a.tar.gz"), null).getState());
        assertEquals(TransferState.Completed,
                ftm.uploadArchiveFileAsync(container, null, archive("a.tar.bz2"), ArchiveFileFormat.TAR_BZ2)
                        .getResult().getState());

        // The expected list is sorted by name. The TAR upload puts its members under t/, the
        // format-detected .tar.gz under g/, and the bzip2 upload with a null prefix puts them at
        // the container root, so each member name appears three times.
        assertEquals(Arrays.asList("dir/two.txt", "g/dir/two.txt", "g/one.txt", "one.txt", "t/dir/two.txt",
                "t/one.txt"), ftm.listObjects(container));
    }

    @Test
    public void aCorruptArchiveGivesInvalidSourceFile() throws Exception {
        try {
            // bad.tar.gz is made by the base class's file helper, not by archive, and the upload
            // is expected to fail with InvalidSourceFile.
            ftm.uploadArchiveFile(container, null, file("bad.tar.gz", 1000), ArchiveFileFormat.TAR_GZ);
            fail("InvalidSourceFile expected");
        } catch (InvalidSourceFile e) {
            // expected
        }
    }

    @Test
    public void uploadsManyArchivesReportingEvents() throws Exception {
        // Synchronized because the listener may be called from the async upload's threads while
        // the test thread later reads the list.
        final List<TransferEventType> events = Collections.synchronizedList(new ArrayList<TransferEventType>());
        ArchiveFileUploadProgressListener listener = new ArchiveFileUploadProgressListener() {
            @Override
            public void progressUpdateReceived(ArchiveTransferProgressEvent event) {
                events.add(event.getEventType());
            }
        };
        MultiArchiveFileUploadResult result = ftm.uploadMultipleArchiveFilesAsync(container,
                Arrays.asList(new ArchiveFileUploadConfig(archive("a.tar"), "a", ArchiveFileFormat.TAR),
                        new ArchiveFileUploadConfig(file("bad.tar", 700), "b", ArchiveFileFormat.TAR)),
                listener).getResult();

        // One good and one bad archive give PartiallyFailed, with one completed and one failed
        // result.
        assertEquals(MultiFileTransferState.PartiallyFailed, result.getState());
        assertEquals(1, result.getCompletedTransferResults().size());
        assertEquals(1, result.getFailedTransferResults().size());
        // The assertion fixes the full order: preparing, started, one event per archive in config
        // order (completed for a, failed for b), then the closing multi-file event.
        assertEquals(Arrays.asList(TransferEventType.TRANSFER_PREPARING_EVENT,
                TransferEventType.MULTIFILE_TRANSFER_STARTED_EVENT, TransferEventType.TRANSFER_COMPLETED_EVENT,
                TransferEventType.TRANSFER_FAILED_EVENT, TransferEventType.MULTIFILE_TRANSFER_COMPLETED_EVENT),
                events);
    }
}
