package oracle.cloudstorage.ftm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import oracle.cloudstorage.ftm.exception.NotAnArchiveContainer;
import oracle.cloudstorage.ftm.exception.ObjectNotRestored;
import oracle.cloudstorage.ftm.internal.RestoreJob;
import oracle.cloudstorage.ftm.model.ObjectRestoreJob;
import oracle.cloudstorage.ftm.model.RestoreJobStatus;

/**
 * Objects of Archive containers: restores, and downloads that wait for them.
 */
public class RestoreTest extends ServiceTestBase {

    UploadConfig archive;

    @Before
    public void archiveConfig() {
        archive = segmented();
        archive.setStorageClass(CloudStorageClass.Archive);
    }

    @Test
    public void restoresAnObjectAndReportsItsJob() throws Exception {
        ftm.upload(archive, container, "o", file("o", 100));
        assertEquals(ArchiveRestoreStatus.ARCHIVED, ftm.getObjectRestoreJob(container, "o").getArchiveRestoreStatus());

        ObjectRestoreJob job = ftm.restoreObject(container, "o");
        assertFalse(job.isCompleted());
        assertEquals(RestoreJobStatus.INPROGRESS, job.getJobStatus());

        Thread.sleep(RESTORE_DELAY_MILLIS + 500);
        job = ftm.getObjectRestoreJob(container, "o");
        assertTrue(job.isCompleted());
        assertEquals(100, job.getCompletedPercentage());
        assertEquals(ArchiveRestoreStatus.RESTORED, job.getArchiveRestoreStatus());

        ftm.createContainer(container + "-s", CloudStorageClass.Standard);
        ftm.uploadStream(null, container + "-s", "o", new java.io.ByteArrayInputStream(new byte[1]));
        try {
            ftm.restoreObject(container + "-s", "o");
            fail("NotAnArchiveContainer expected");
        } catch (NotAnArchiveContainer e) {
            // expected
        }
    }

    @Test
    public void aRestoreJobStillInProgressHasNoExpiration() {
        RestoreJob job = new RestoreJob("{\"completedPercentage\":40,\"completed\":false,\"jobId\":\"j\","
                + "\"progress\":\"inprogress\",\"startTime\":\"2026-12-17,10:00\",\"jobDetails\":{\"objectEtag\":\"e\"}}");
        assertEquals(RestoreJobStatus.INPROGRESS, job.getJobStatus());
        assertEquals(0, job.getRestoreJobDetails().getObjectExpiration());
    }

    @Test
    public void downloadOfAnArchivedObjectStartsItsRestoreAndCompletesOnceRestored() throws Exception {
        File f = file("slo", 2 * MIB + 5);
        ftm.upload(archive, container, "slo", f);
        File out = new File(tmp.getRoot(), "out");

        DownloadConfig restoredOnly = new DownloadConfig();
        restoredOnly.setDownloadRestoredObjectOnly(true);
        try {
            ftm.download(restoredOnly, container, "slo", out);
            fail("ObjectNotRestored expected");
        } catch (ObjectNotRestored e) {
            // expected
        }

        TransferResult result = ftm.download(null, container, "slo", out);
        assertEquals(TransferState.RestoreInProgress, result.getState());

        Thread.sleep(RESTORE_DELAY_MILLIS + 500);
        result = ftm.download(null, container, "slo", out);
        assertEquals(TransferState.Completed, result.getState());
        assertArrayEquals(bytes(f), bytes(out));
    }
}
