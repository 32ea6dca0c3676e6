/*
 * Downloads one segment object from a segments container into its slice of a shared local
 * FileChannel, as a Callable that can run on a thread pool. Each attempt opens a
 * FileSegmentOutputStream at fileOffset, streams the object through it while feeding an MD5
 * digest, and compares the digest with the reply's ETag. A match returns a DownloadSegmentResult
 * carrying the ETag. An MD5 mismatch or I/O failure starts another attempt, while other failures
 * or running out of attempts throw the last error.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.get.IGetObjectReply;
import oracle.cloudstorage.api.get.IGetRequestBuilder;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.Md5ChecksumFailed;
import oracle.cloudstorage.ftm.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * File based segment download task.
 * 
 *
 */
public class FileSegmentDownloadTask implements Callable<DownloadSegmentResult> {

	static final Logger logger = LoggerFactory.getLogger(FileSegmentDownloadTask.class);

	private FileTransferManagerConfig managerConfig;

	private String segmentsContainer="";

	private String object = null;

	private ISession session = null;

	private FileChannel fc = null;

	private long fileOffset;
	private long segmentSize;
	
	/**
	 * Only the config and session are taken from the manager; fc is shared with other segment
	 * tasks, each writing at its own fileOffset for segmentSize bytes.
	 */
	FileSegmentDownloadTask(AbstractFileTransferManager fileTransferManager, 
			String object, String segmentsContainer,
			long segmentSize,
			FileChannel fc, long fileOffset){
		this.managerConfig = fileTransferManager.getFileTransferManagerConfig();
		this.session = fileTransferManager.getSession();
		this.object = object;
		this.segmentsContainer = segmentsContainer;
		this.fc = fc;
		this.fileOffset = fileOffset;
		this.segmentSize = segmentSize;
	}

	/**
	 * The download segment task implementation.
	 * 1. Download a segment to the specified file channel location.
	 * 2. and verify the segment MD5
	 * 3. If the segment cannot be downloaded, the last error is thrown
	 */
	@Override
	public DownloadSegmentResult call() {
		// The same 64 KiB size sets both the request chunk size and the copy buffer.
		final int DOWNLOAD_BUF_SIZE = 64 * 1024;
		DownloadSegmentResult ret = new DownloadSegmentResult(segmentsContainer, object);
		int retryCount = 0;
		boolean retry = false;
		ClientException lastError = null;
		IGetObjectReply getObjectReply = null;
		do {
			retry = false;
			if (retryCount > 0) {
				logger.info("Retrying segment [" + object + "] download...retry count: " + retryCount);
			}
			InputStream inStream = null;
			// A new stream per attempt restarts at fileOffset, so a retry overwrites the same
			// region; closing it leaves fc open because FileSegmentOutputStream keeps the empty
			// close of OutputStream.
			try (FileSegmentOutputStream os = new FileSegmentOutputStream(fc, fileOffset, segmentSize)){
				MessageDigest md = MessageDigest.getInstance("MD5");
				getObjectReply = session.get()
						.retry(new DefaultRetryStrategy(managerConfig))
						.chunk(DOWNLOAD_BUF_SIZE)
						.container(segmentsContainer)
						.object(object).send();

				logger.trace(getObjectReply.toString());
				inStream = getObjectReply.getData();
				// An unsuccessful status is not retried here: break leaves the loop after finally
				// closes the stream and reply, and the status becomes a ServiceException.
				if (!getObjectReply.isSuccessful()) {
					lastError = new ServiceException(getObjectReply.getStatus().getStatusCode(),
							null, getObjectReply.getMessage());
					retry = false;
					break;
				}

				int read = 0; //#bytes read from the stream
				byte[] bytes = new byte[DOWNLOAD_BUF_SIZE];
				while ((read = inStream.read(bytes)) != -1) {
					os.write(bytes, 0, read); 
					md.update(bytes, 0, read);
				}
				
				String computedMd5 = Md5ChecksumUtils.getChecksum(md);
				String headerEtag = getObjectReply.getHeader(Header.eTag);
				ret.setETag(headerEtag);
				// When the reply carries a digest header, the ETag comparison is skipped and the
				// segment counts as verified.
				if ((getObjectReply.getHeader(Header.digest.key) == null) && !headerEtag.equals(computedMd5)) {
					logger.warn("MD5 verification failed. Segment Computed MD5: "
							+ computedMd5 + ", Segment Header eTag : " + headerEtag);
					retry = true;
					lastError = new Md5ChecksumFailed(segmentsContainer, object);
				} else {
					ret.setDownloadResult(true);
					inStream.close();
					logger.info("Segment [ "+object+" ] downloaded successfully!");
					logger.trace("Segment [ "+object+" ] downloaded to file with offset " + 
							os.getFileChannelOffset() + ", size:" + os.getStreamSize());
					return ret;
				}

			} catch (IOException | IllegalStateException e) {
				logger.error("Failure downloading file: " + object + "\n" + e.getMessage());
				retry = true;
				lastError = new ClientException(e.getMessage(), e);
			} catch (ClientException ce) {
				logger.error("Failure downloading file: " + object + "\n" + ce.getMessage());
				retry = false;
				lastError = ce;
				break;
			} catch (NoSuchAlgorithmException | InterruptedException e) {
				logger.error("Failure downloading file: " + object + "\n" + e.getMessage());
				retry = false;
				lastError = new ClientException(e.getMessage(), e);
				break;
			} catch (RetryException re) {
				lastError = RestApiUtils.convertRESTApiExecExceptionToServiceEx(re);
				break;
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (getObjectReply != null) {
						getObjectReply.close();
					}
				} catch (IOException e) {
					logger.trace("Failed to close  input stream or  IGetObjectReply for " + object + "\n" + e.getMessage());
				}
			}
			
			/*
			 * Retry a segment up to 3 times, then give up and throw the last
			 * error.
			 */
			if (retryCount >= RestApiUtils.MAX_CLIENT_RETRY_ATTEMPTS) {
				retry = false;
			}
			retryCount++;
		} while (retry);
		throw lastError;
	}
}
