/*
 * Exposes a byte range of a file as a fixed-length InputStream backed by a RandomAccessFile. The
 * constructor only checks the range. init() opens the file and seeks to fileOffset, and it must
 * run before any read or skip. Every read is clamped so it never goes past fileOffset plus
 * streamSize, and reset() reopens the file to replay the range from its start.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * InputStream for a segment of type File in FileSystem.
 * 
 * 
 */
class FileSegmentInputStream extends InputStream {
	static final Logger logger = LoggerFactory
			.getLogger(FileSegmentInputStream.class);
	private RandomAccessFile file;
	private File srcFile;

	private final long fileOffset;

	private final long streamSize;
	private long segmentOffset;

	public FileSegmentInputStream(File file, long fileOffset, long streamSize)
			throws IOException {
		// Rejects ranges outside the file: for a 100-byte file, offset 100 fails the first check,
		// and offset 90 with size 20 fails the second, since only 10 bytes follow.
		if (fileOffset >= file.length()) {
			throw new IOException("Invalid offset " + fileOffset
					+ ": file length " + file.length() + " bytes");
		}
		if (streamSize > file.length() - fileOffset) {
			throw new IOException("Invalid offset " + fileOffset
					+ " and length " + streamSize + ": file length "
					+ file.length() + " bytes");
		}
		this.fileOffset = fileOffset;
		this.segmentOffset = 0;
		this.streamSize = streamSize;
		this.srcFile = file;
		logger.trace("FileSegmentInputStream created for segment ["
				+ fileOffset + " / " + streamSize + "]");
	}

	public long remaining() {
		return streamSize - segmentOffset;
	}

	public void init() throws IOException {
		try {
			file = new RandomAccessFile(srcFile, "r");
			file.seek(fileOffset);
		} catch (FileNotFoundException ex) {
			throw new IOException("File " + srcFile.getCanonicalPath()
					+ " not found: " + ex.getMessage());
		}
	}

	public int read() throws IOException {
		if (remaining() > 0) {
			segmentOffset++;
			return file.read();
		}
		return -1;
	}

	public int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte b[], int off, int len) throws IOException {
		long remaining = remaining();

		if (remaining == 0) {
			return -1;
		}

		try {
			// Number of the bytes to read for this particular invocation
			int numToRead = (remaining < len) ? (int) remaining : len;
			int result = file.read(b, off, numToRead);
			segmentOffset += result;
			return result;
		} catch (IOException ex) {
			throw new IOException("Unable to read " + len
					+ " bytes from file segment [" + fileOffset + " / "
					+ streamSize + "] : " + ex.getMessage());
		}
	}

	public long skip(long len) throws IOException {
		long numToSkip = (len > remaining()) ? remaining() : len;
		segmentOffset += numToSkip;
		file.seek(file.getFilePointer() + numToSkip);
		return numToSkip;
	}

	/**
	 * Clamps to Integer.MAX_VALUE because a segment's remaining length is a long and may exceed
	 * the int range.
	 */
	public int available() throws IOException {
		if (remaining() > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		} else {
			return (int) remaining();
		}
	}

	public void close() throws IOException {
		if (file != null) {
			file.close();
		}
	}

	public boolean markSupported() {
		return false;
	}

	/**
	 * Replays the segment by closing and reopening the file at fileOffset, even though
	 * markSupported reports false.
	 */
	public synchronized void reset() throws IOException {
		segmentOffset = 0;
		if (file != null) {
			file.close();
		}
		init();
	}
}
