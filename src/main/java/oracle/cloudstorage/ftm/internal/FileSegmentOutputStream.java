package oracle.cloudstorage.ftm.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * OutputStream for a segment of type File in FileSystem.
 * 
 */
class FileSegmentOutputStream extends OutputStream {
	static final Logger logger = LoggerFactory
			.getLogger(FileSegmentOutputStream.class);

	/*
	 * Contains the size of the entire segment stream. The stream size is
	 * defined as the number of bytes that can be written to the stream before
	 * it consumes available space in the parent file.
	 */
	private final long streamSize;

	/*
	 * Contains the current position of the stream expressed in bytes relative
	 * to the start of this segment.
	 */
	private long streamPosition = 0;

	/*
	 * Offset of this segment within the file channel. The file channel might
	 * be shared with multiple output streams.
	 */
	private long fileChannelOffset;

	/*
	 * The FileChannel this segment is written to.
	 */
	private FileChannel fileChannel;

	/**
	 * Writes use positional FileChannel.write, leaving the channel's own position untouched. This
	 * lets several streams share one channel at disjoint ranges.
	 */
	public FileSegmentOutputStream(FileChannel fileChannel,
			long fileChannelOffset, long streamSize) {
		this.streamSize = streamSize;
		this.fileChannelOffset = fileChannelOffset;
		this.fileChannel = fileChannel;
		logger.trace("FileSegmentOutputStream created for segment ["
				+ fileChannelOffset + " / " + streamSize + "]");
	}

	/*
	 * 
	 * Returns the number of bytes that can be written to the segment of this
	 * stream.
	 */
	private long remaining() {
		return streamSize - streamPosition;
	}

	/**
	 * Purposely implemented as a no-op.
	 */
	public void write(int b) throws IOException {
	}

	/**
	 * Writes the specified byte array to the underlying segment of file
	 * channel.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}

	/**
	 * Writes the specified byte array to the underlying segment of file
	 * channel. Throws IndexOutOfBoundsException if len exceeds the space
	 * left in the segment.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		long remaining = remaining();
	
		// Once the segment is full, further writes are silently dropped. A write larger than the
		// space left throws before anything is written: with streamSize 100, position 90 and len
		// 20, nothing is written.
		if (remaining > 0) {
			if (remaining < len){
				logger.error("Write buffer len (" + len + " bytes) is larger than available space "
						+ remaining + " bytes in the channel." +
						" fileChannelOffset: " + fileChannelOffset +  ", streamPosition: " + streamPosition
						+ ", throwing IndexOutOfBoundsException.");
				throw new IndexOutOfBoundsException();
			} 
			long position = fileChannelOffset + streamPosition;
			int bytesWritten = fileChannel.write(ByteBuffer.wrap(b, off, len),
					position);
			// A short write is only logged; streamPosition advances by the actual count, so the
			// next write continues from there.
			if (bytesWritten != len){
				logger.warn("Unexpected #bytes written. bytesWritten  " + bytesWritten
						+ ", len: " + len);				
			}
			streamPosition += bytesWritten;

			// Close the stream if there is no more space.
			if (remaining() <= 0) {
				// close() is not overridden here, so this does not close the shared channel.
				close();
			}
		}
	}

	/**
	 * Returns the size of the underlying stream in bytes.
	 */
	public long getStreamSize() {
		return streamSize;
	}

	/**
	 * Returns the offset of this segment in the file channel in bytes.
	 */
	public long getFileChannelOffset() {
		return fileChannelOffset;
	}

	/**
	 * Returns the file channel associated with this stream.
	 */
	public FileChannel getFileChannel() {
		return fileChannel;
	}

}
