/*
 * Checks that a segmented upload picks up where an earlier run stopped. The test builds that run's
 * leftovers by hand: the transfer record from SLOTransferManifest under a timestamp one minute
 * back, plus segment 1 sent through UploadSegment under the same timestamp. It then runs an
 * ordinary upload and checks three things: segment 1 was kept, the set of segments is complete,
 * and a download matches the source file. A last upload shows that once the run has completed, its
 * leftovers are not used again.
 */
package oracle.cloudstorage.ftm.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import oracle.cloudstorage.ftm.DownloadConfig;
import oracle.cloudstorage.ftm.ServiceTestBase;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.model.ListObjectsRequestConfig;

/**
 * A segmented upload that stopped after some segments resumes where it stopped.
 */
public class SegmentedUploadResumeTest extends ServiceTestBase {

    @Test
    public void repeatedUploadReusesTheSegmentsOfTheRunThatStopped() throws Exception {
        String segments = container + "_segments";
        File f = file("resume.bin", 3 * MIB - 7);
        UploadConfig config = segmented();
        config.setSegmentsContainer(segments);
        ftm.createContainer(container, null);
        ftm.createContainer(segments, null);

        // The state an earlier run leaves when it stops after its first segment: its record and
        // that segment.
        long earlier = System.currentTimeMillis() - 60000;
        // The record ties this file to the container, the config and the earlier timestamp, and
        // its segment prefix comes from that same timestamp; the later upload needs this record to
        // find the stopped run.
        SLOTransferManifest.getSLOTransferManifest(f, "resume.bin", container, config, earlier,
                UploadSegmentUtil.getSegmentPrefix("resume.bin", earlier));
        String first = UploadSegmentUtil.getSegmentName("resume.bin", earlier, 1);
        try (UploadSegmentUtil util = new UploadSegmentUtil(f, config.getSegmentSize())) {
            util.createSegmentInputStream();
            new UploadSegment(ftm.getFileTransferManagerConfig(), ftm.getSession(), util, f, 1, segments,
                    "resume.bin", earlier).call();
        }
        // The segment's stored time, taken before the upload, is the baseline that shows whether
        // segment 1 is sent again.
        long firstStored = ftm.getObject(segments, first).getLastModifiedDate().getTime();
        // The short pause means that if segment 1 were uploaded again, it would probably carry a
        // later modification time than firstStored.
        Thread.sleep(20);

        assertEquals(TransferState.Completed, ftm.upload(config, container, "resume.bin", f).getState());

        ListObjectsRequestConfig list = new ListObjectsRequestConfig();
        list.setPrefix("resume.bin/");
        List<String> stored = ftm.listObjects(segments, list);
        assertEquals(3, stored.size());
        // Segment 1 of the earlier timestamp leads the listing, so the upload went on under the
        // old prefix rather than starting a new one.
        assertTrue(stored.get(0).equals(first));
        // An unchanged modification time means the upload did not send segment 1 again and only
        // added the missing segments.
        assertEquals(firstStored, ftm.getObject(segments, first).getLastModifiedDate().getTime());

        File out = new File(tmp.getRoot(), "out.bin");
        ftm.download(new DownloadConfig(), container, "resume.bin", out);
        // The byte comparison proves that the kept segment and the newly sent ones together
        // rebuild the file exactly.
        assertArrayEquals(bytes(f), bytes(out));

        // The record is gone, so the next upload starts afresh under a new timestamp.
        ftm.upload(config, container, "resume.bin", f);
        assertEquals(3, ftm.listObjects(segments, list).size());
        // Three segments remain, yet none is the earlier run's segment 1, so this upload wrote a
        // full set under its own timestamp.
        assertTrue(!ftm.listObjects(segments, list).contains(first));
    }
}
