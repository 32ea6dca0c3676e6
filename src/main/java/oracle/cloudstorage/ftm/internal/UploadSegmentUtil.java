package oracle.cloudstorage.ftm.internal;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.json.JsonArray;

import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.SegmentSizeTooSmall;

/**
 * Splits a file into numbered segments of segmentSize bytes (the last one may be shorter). The
 * file is read once in order to compute each segment's MD5; the segment data itself is read again
 * by the task that uploads it. Segments are numbered from 1.
 */
public class UploadSegmentUtil implements Closeable {

    private final File file;
    private final long segmentSize;
    private FileInputStream fileInputStream;
    private int segmentCount = 0;
    private SLOTransferManifest transferManifest;

    // MD5 and size of each segment, by segment number.
    private final Map<Integer, FileSegmentChecksumInfo> segmentChecksums =
            new ConcurrentHashMap<Integer, FileSegmentChecksumInfo>();

    // Stored segments (name, ETag and size) by segment number, filled as segments are uploaded.
    private final Map<Integer, SLOSegmentManifest> uploadedSegments =
            new ConcurrentHashMap<Integer, SLOSegmentManifest>();

    // Segments already stored by an earlier run of the same upload, by segment object name.
    private final Map<String, SLOSegmentManifest> preExistingSegments = new HashMap<String, SLOSegmentManifest>();

    /**
     * A segmented file that would need more than FtmConfigParams.MAX_SEGMENTS segments throws
     * SegmentSizeTooSmall.
     */
    public UploadSegmentUtil(File file, long segmentSize) throws IOException {
        this.file = file;
        this.segmentSize = segmentSize;
        if (isSegmented() && (file.length() + segmentSize - 1) / segmentSize > FtmConfigParams.MAX_SEGMENTS) {
            throw new SegmentSizeTooSmall(segmentSize, FtmConfigParams.MAX_SEGMENTS);
        }
        this.fileInputStream = new FileInputStream(file);
    }

    public boolean isSegmented() {
        return file.length() > segmentSize;
    }

    /**
     * The common start of all segment names of one upload, e.g. "dir/obj.bin/1700000000000/".
     */
    public static String getSegmentPrefix(String objectName, long timestamp) {
        return objectName + "/" + timestamp + "/";
    }

    /**
     * The segment number is zero-padded so that a name-ordered listing keeps segment order, e.g.
     * "dir/obj.bin/1700000000000/00000001".
     */
    public static String getSegmentName(String objectName, long timestamp, int segment) {
        return getSegmentPrefix(objectName, timestamp) + String.format("%08d", segment);
    }

    public void setTransferManifest(SLOTransferManifest transferManifest) {
        this.transferManifest = transferManifest;
    }

    public void setPreExistingSLOSegmentManifests(List<SLOSegmentManifest> preExistingSLOSegmentManifests) {
        preExistingSegments.clear();
        for (SLOSegmentManifest segmentManifest : preExistingSLOSegmentManifests) {
            preExistingSegments.put(segmentManifest.getObjectName(), segmentManifest);
        }
    }

    /**
     * Returns the segment stored by an earlier run under this name, or null.
     */
    public SLOSegmentManifest getPreExistingSegment(String segmentName) {
        return preExistingSegments.get(segmentName);
    }

    /**
     * Reads the next segment to compute its MD5 and size, and returns its number, or
     * UploadFile.RC_FILE_READ_COMPLETE when the file is exhausted. An empty file has one empty
     * segment.
     */
    public int createSegmentInputStream() throws IOException {
        long offset = segmentCount * segmentSize;
        if (segmentCount > 0 && offset >= file.length()) {
            return UploadFile.RC_FILE_READ_COMPLETE;
        }
        segmentCount++;
        segmentChecksums.put(segmentCount, Md5ChecksumUtils.getFileSegmentChecksum(fileInputStream, segmentSize));
        return segmentCount;
    }

    public FileSegmentChecksumInfo getSegmentChecksumInfo(int segment) {
        return segmentChecksums.get(segment);
    }

    /**
     * Opens a new stream on the data of a segment. It can be reset to send the segment again.
     */
    public InputStream getSegmentInputStream(int segment) throws IOException {
        long size = segmentChecksums.get(segment).getSegmentSize();
        if (size == 0) {
            return new ByteArrayInputStream(new byte[0]);
        }
        FileSegmentInputStream in = new FileSegmentInputStream(file, (segment - 1) * segmentSize, size);
        in.init();
        return in;
    }

    /**
     * Records a stored segment with the ETag and size the service keeps for it.
     */
    public void setUploadedSegment(int segment, String segmentsContainer, String segmentName, String eTag,
            long bytes) {
        SLOSegmentManifest segmentManifest = new SLOSegmentManifest();
        segmentManifest.setName(segmentsContainer + "/" + segmentName);
        segmentManifest.setHash(eTag);
        segmentManifest.setBytes(bytes);
        uploadedSegments.put(segment, segmentManifest);
    }

    /**
     * Builds the manifest entries {path, etag, size_bytes} of all segments, in segment order.
     */
    public JsonArray getSloManifest(String objectName, String segmentsContainer, long timestamp) {
        List<SLOSegmentManifest> segmentManifests = new ArrayList<SLOSegmentManifest>(segmentCount);
        for (int segment = 1; segment <= segmentCount; segment++) {
            SLOSegmentManifest segmentManifest = uploadedSegments.get(segment);
            if (segmentManifest == null) {
                throw new ClientException("Segment " + getSegmentName(objectName, timestamp, segment) + " of "
                        + file.getName() + " was not uploaded to " + segmentsContainer + ".");
            }
            segmentManifests.add(segmentManifest);
        }
        return SLOSegmentManifest.getSLOSegmentManifestForUpload(segmentManifests);
    }

    @Override
    public void close() throws IOException {
        if (fileInputStream != null) {
            fileInputStream.close();
        }
    }
}
