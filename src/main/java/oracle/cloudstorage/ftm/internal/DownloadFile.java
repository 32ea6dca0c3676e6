package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.DownloadConfig;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.DecryptionFailed;
import oracle.cloudstorage.ftm.exception.ObjectNotRestored;
import oracle.cloudstorage.ftm.model.ObjectRestoreJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads one object into a file: a plain object with one GET, a static or dynamic large object
 * segment by segment, in parallel on the given pool, each segment written at its offset in the
 * file. An object of an Archive container must be restored first.
 */
public class DownloadFile {

    static final Logger logger = LoggerFactory.getLogger(DownloadFile.class);

    /**
     * @param objectHeaders the headers of a HEAD request with multipart-manifest=get on the object.
     */
    public static void download(AbstractFileTransferManager fileTransferManager, DownloadConfig downloadConfig,
            ExecutorService threadPool, String containerName, String objectName, File file,
            Map<String, String> objectHeaders) {
        FileTransferManagerConfig managerConfig = fileTransferManager.getFileTransferManagerConfig();
        ISession session = fileTransferManager.getSession();

        String staticLargeObject = objectHeaders.get("x-static-large-object");
        boolean isSLO = staticLargeObject != null && staticLargeObject.equalsIgnoreCase("True");
        String manifest = objectHeaders.get(Header.dynamicLargeObjectManifest);

        verifyRestored(fileTransferManager, downloadConfig, containerName, objectName, objectHeaders, isSLO);

        logger.info("Downloading " + containerName + "/" + objectName + " to " + file.getAbsolutePath() + " ...");
        if (isSLO) {
            List<SLOSegmentManifest> segments;
            try {
                segments = RestApiUtils.getSLOSegmentManifest(managerConfig, session, threadPool,
                        containerName, objectName, null, false);
            } catch (IOException e) {
                throw new ClientException("Failed to get the manifest of " + containerName + "/" + objectName
                        + ". " + e.getMessage(), e);
            }
            downloadSegments(fileTransferManager, threadPool, segments, file);
        } else if (manifest != null && !manifest.isEmpty()) {
            downloadSegments(fileTransferManager, threadPool, getDloSegments(managerConfig, session, manifest), file);
        } else {
            RestApiUtils.downloadRegularFile(managerConfig, session, threadPool, containerName, objectName, file,
                    false);
        }
        logger.info("Download completed successfully for " + containerName + "/" + objectName);
    }

    /**
     * An object that is archived or being restored is not downloaded. With
     * downloadRestoredObjectOnly that gives ObjectNotRestored; otherwise its restore is started,
     * or looked up, and RestoreInProgressException reports the progress. A restored static large
     * object also needs its segments restored.
     */
    private static void verifyRestored(AbstractFileTransferManager fileTransferManager,
            DownloadConfig downloadConfig, String containerName, String objectName,
            Map<String, String> objectHeaders, boolean isSLO) {
        String restoreStatus = objectHeaders.get(ApiMetadataKey.X_ARCHIVE_RESTORE_STATUS.key());
        if (restoreStatus == null) {
            return;
        }
        boolean restored = restoreStatus.equalsIgnoreCase("restored");
        if (restored && !isSLO) {
            return;
        }
        if (!restored && downloadConfig.isDownloadRestoredObjectOnly()) {
            throw new ObjectNotRestored(objectName);
        }

        ObjectRestoreJob restoreJob;
        if (restoreStatus.equalsIgnoreCase("archived")) {
            restoreJob = RestApiUtils.restoreObject(fileTransferManager.getFileTransferManagerConfig(),
                    fileTransferManager.getSession(), fileTransferManager.getThreadPool(), containerName, objectName);
        } else {
            restoreJob = RestApiUtils.getObjectRestoreJob(fileTransferManager.getFileTransferManagerConfig(),
                    fileTransferManager.getSession(), fileTransferManager.getThreadPool(), containerName, objectName);
        }
        if (!restoreJob.isCompleted()) {
            throw new RestoreInProgressException(containerName, objectName, restoreJob.getCompletedPercentage());
        }
    }

    /**
     * Lists the segments of a dynamic large object, in name order, with their sizes.
     */
    private static List<SLOSegmentManifest> getDloSegments(FileTransferManagerConfig managerConfig,
            ISession session, String manifest) {
        String segmentsContainer;
        try {
            segmentsContainer = URLDecoder.decode(manifest.substring(0, manifest.indexOf('/')), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ClientException(e);
        }

        // Listed a page at a time; the last name of a full page is the marker of the next.
        List<String> segmentNames = new ArrayList<String>();
        List<String> page;
        String marker = null;
        do {
            page = RestApiUtils.listDloSegments(managerConfig, session, manifest, marker,
                    RestApiUtils.MAX_OBJECTS_LISTED);
            segmentNames.addAll(page);
            marker = page.isEmpty() ? null : page.get(page.size() - 1);
        } while (page.size() >= RestApiUtils.MAX_OBJECTS_LISTED);

        List<SLOSegmentManifest> segments = new ArrayList<SLOSegmentManifest>(segmentNames.size());
        for (String segmentName : segmentNames) {
            SLOSegmentManifest segment = new SLOSegmentManifest();
            segment.setName(segmentsContainer + "/" + segmentName);
            segment.setBytes(RestApiUtils.getObjectSize(
                    RestApiUtils.getObjectHeaders(managerConfig, session, segmentsContainer, segmentName)));
            segments.add(segment);
        }
        return segments;
    }

    /**
     * Fetches every segment into its offset of the file, in parallel on the pool. The first
     * failure cancels the others and is thrown.
     */
    private static void downloadSegments(AbstractFileTransferManager fileTransferManager,
            ExecutorService threadPool, List<SLOSegmentManifest> segments, File file) {
        LinkedList<Future<DownloadSegmentResult>> futures = new LinkedList<Future<DownloadSegmentResult>>();
        try (FileChannel fc = FileChannel.open(file.toPath(), StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
            try {
                long fileOffset = 0;
                for (SLOSegmentManifest segment : segments) {
                    futures.add(threadPool.submit(new FileSegmentDownloadTask(fileTransferManager,
                            RestApiUtils.uriEncode(segment.getObjectName()),
                            RestApiUtils.uriEncode(segment.getSegmentContainer()), segment.getBytes(), fc,
                            fileOffset)));
                    fileOffset += segment.getBytes();
                }
                for (Future<DownloadSegmentResult> future : futures) {
                    if (!future.get().isDownloadResult()) {
                        throw new ClientException("Failed to download a segment of " + file.getName() + ".");
                    }
                }
            } finally {
                // Stops the segments still running before the file is closed.
                for (Future<DownloadSegmentResult> future : futures) {
                    future.cancel(true);
                }
            }
        } catch (ExecutionException e) {
            if (ExceptionUtils.isDecryptionFailedError(e)) {
                throw new DecryptionFailed(e.getCause().getMessage());
            }
            if (e.getCause() instanceof ClientException) {
                throw (ClientException) e.getCause();
            }
            throw new ClientException(e.getMessage(), e);
        } catch (InterruptedException | IOException e) {
            throw new ClientException("Failed to download to " + file.getAbsolutePath() + ". " + e.getMessage(), e);
        }
    }
}
