/*
 * Runs as a Callable that puts one numbered segment of a file into the segments container and
 * records the stored entry in the shared UploadSegmentUtil. It needs that util to have already
 * read the segment with createSegmentInputStream, which fills in the MD5 and size used here. The
 * entry written by setUploadedSegment is what getSloManifest later reads to build the manifest.
 * Every failure is thrown as an unchecked exception, so the only value ever returned is true.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.put.IPutObjectReply;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.Md5ChecksumFailed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads one segment of a file into the segments container and records what the manifest needs.
 * A segment stored by an earlier run with the same MD5 and size is not sent again.
 */
public class UploadSegment implements Callable<Boolean> {

    static final Logger logger = LoggerFactory.getLogger(UploadSegment.class);

    private FileTransferManagerConfig managerConfig;
    private ISession session;
    private UploadSegmentUtil uploadSegmentUtil;
    private File file;
    /**
     * Segment number counted from 1; it keys the util's checksum and uploaded-segment maps and
     * picks the byte range starting at (index - 1) * segmentSize.
     */
    private int index;
    private String segmentsContainer;
    private String objectName;
    /**
     * With objectName and index it forms the segment object name, so runs with different
     * timestamps write under different prefixes.
     */
    private long timestamp;

    public UploadSegment(FileTransferManagerConfig managerConfig, ISession session,
            UploadSegmentUtil uploadSegmentUtil, File file, int index, String segmentsContainer,
            String objectName, long timestamp) {
        this.managerConfig = managerConfig;
        this.session = session;
        this.uploadSegmentUtil = uploadSegmentUtil;
        this.file = file;
        this.index = index;
        this.segmentsContainer = segmentsContainer;
        this.objectName = objectName;
        this.timestamp = timestamp;
    }

    /**
     * Returns true once the segment is stored. A failure is thrown.
     */
    @Override
    public Boolean call() {
        // For example, objectName "dir/obj.bin", timestamp 1700000000000 and index 3 give
        // "dir/obj.bin/1700000000000/00000003".
        String segmentName = UploadSegmentUtil.getSegmentName(objectName, timestamp, index);
        // This is null unless createSegmentInputStream has already read this segment, and the
        // dereferences below then fail.
        FileSegmentChecksumInfo checksumInfo = uploadSegmentUtil.getSegmentChecksumInfo(index);

        SLOSegmentManifest stored = uploadSegmentUtil.getPreExistingSegment(segmentName);
        // The stored hash may carry quotes, so they are trimmed before comparing with the bare
        // MD5; both MD5 and size must match, otherwise the segment is sent again.
        if (stored != null && checksumInfo.getChecksum().equals(StringUtils.trimQuotes(stored.getHash()))
                && checksumInfo.getSegmentSize() == stored.getBytes()) {
            logger.trace("Segment " + segmentsContainer + "/" + segmentName + " is already uploaded.");
            // The stored hash is recorded untrimmed, the same as the ETag of a fresh put below.
            uploadSegmentUtil.setUploadedSegment(index, segmentsContainer, segmentName, stored.getHash(),
                    stored.getBytes());
            return true;
        }

        // The stream is closed when the block ends, whether the put succeeds or throws.
        try (InputStream segmentData = uploadSegmentUtil.getSegmentInputStream(index)) {
            // The raw size is kept with the segment, since an encrypted segment's stored size
            // may differ from it.
            IPutObjectReply putObjectReply = session.put()
                    .retry(new PutRetryStrategy(managerConfig))
                    .chunk(FtmConfigParams.CHUNK_SIZE_IN_BYTES)
                    .header(Header.object(RestApiUtils.HEADER_SUFFIX_RAW_SEGMENT_DATA_SIZE,
                            String.valueOf(checksumInfo.getSegmentSize())))
                    .container(RestApiUtils.uriEncode(segmentsContainer))
                    .object(RestApiUtils.uriEncode(segmentName))
                    .data(segmentData)
                    .send();
            logger.trace(putObjectReply.toString());
            if (!putObjectReply.isSuccessful()) {
                // A failed reply throws here, so no entry is recorded for this segment and
                // getSloManifest would later reject the upload.
                throw RestApiUtils.convertToServiceException(putObjectReply);
            }

            String eTag = putObjectReply.getHeader(Header.eTag.key);
            // An encrypted segment is stored as cipher text, whose MD5 differs from the file's.
            if (managerConfig.getKeyPair() == null
                    && !checksumInfo.getChecksum().equals(StringUtils.trimQuotes(eTag))) {
                logger.error("MD5 verification failed for segment " + segmentName + " of " + file.getName()
                        + ". Computed MD5: " + checksumInfo.getChecksum() + ", ETag: " + eTag);
                throw new Md5ChecksumFailed(segmentsContainer, segmentName);
            }
            // The service's stored byte count goes into the manifest rather than the raw size,
            // which can differ for an encrypted segment.
            uploadSegmentUtil.setUploadedSegment(index, segmentsContainer, segmentName, eTag,
                    putObjectReply.getNumberOfBytesStored());
            logger.trace("Uploaded segment " + segmentsContainer + "/" + segmentName);
            return true;
        } catch (RetryException | InterruptedException e) {
            throw RestApiUtils.convertRESTApiExecExceptionToServiceEx(e);
        } catch (IOException e) {
            throw new ClientException("Failed to read segment " + index + " of " + file.getName() + ". "
                    + e.getMessage(), e);
        }
    }
}
