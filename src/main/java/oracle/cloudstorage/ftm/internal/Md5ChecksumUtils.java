/*
 * Computes MD5 checksums as lowercase hex text, from a string, a whole file, or one bounded
 * segment of an already open file stream. Each path feeds bytes into a MessageDigest and passes it
 * to the shared hex formatter, which also completes the hash.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.cloudstorage.ftm.exception.ClientException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Md5ChecksumUtils {
    final static Logger logger = LoggerFactory.getLogger(Md5ChecksumUtils.class);
    
    public static String getChecksum(MessageDigest md) {
        // digest() completes the hash and resets the MessageDigest, so each digest is formatted
        // once per input.
        byte[] digest = md.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff maps a signed byte to 0..255, e.g. byte -1 gives "ff". Byte 10
            // gives the single digit "a", which is padded to "0a", so MD5's 16 bytes always become
            // 32 characters.
            String hex = Integer.toHexString(0xff & digest[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    public static String getChecksum(String s) throws ClientException {
        MessageDigest md ;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new ClientException(e);
        }

        md.update(s.getBytes(StandardCharsets.UTF_8));
        return getChecksum(md);
    }

    public static String getFileCheckSum(File file) throws NoSuchAlgorithmException, IOException {

        // The stream is closed on return or on an exception, and the file is read in 1024-byte
        // chunks, so it never has to fit in memory.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] bytes = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = fileInputStream.read(bytes)) != -1) {
                md.update(bytes, 0, bytesRead);
            }
            return getChecksum(md);
        }
    }
    
    /**
     * Hashes from the stream's current position up to segmentSize bytes, or to the end of the
     * stream, and leaves the stream just past the last byte hashed, at the start of the next
     * segment. The returned size is the count actually hashed.
     */
    public static FileSegmentChecksumInfo getFileSegmentChecksum(FileInputStream fis, long segmentSize)
            throws IOException {

        MessageDigest md = null ;
        long segmentInputStreamSize = 0;
        byte[] bytes = null ;
        bytes = new byte[65536] ;
        
        try {
            md = MessageDigest.getInstance("MD5");
            
            int bytesRead = 0;
                do {
                    // Each read is capped at the bytes still left in the segment, so the stream
                    // never moves past the segment. For example, a 100000-byte segment reads up to
                    // 65536 bytes, then up to 34464.
                    bytesRead = fis.read(bytes, 0, (int) Math.min(bytes.length, segmentSize - segmentInputStreamSize));

                    if (bytesRead > 0) {
                        segmentInputStreamSize += bytesRead;
                        md.update(bytes, 0, bytesRead);
                    }
                } while ((segmentInputStreamSize < segmentSize) && ((bytesRead != -1)));

            return new FileSegmentChecksumInfo(getChecksum(md), segmentInputStreamSize);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Failed to compute the MD5 checksum. " + e.getMessage());
            throw new ClientException(e);
        }
    }
}
