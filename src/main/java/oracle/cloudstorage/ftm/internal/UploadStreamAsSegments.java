/*
 * Uploads an InputStream as a segmented large object. An InputStreamSegmenter cuts the stream into
 * pieces of segmentSize bytes, each piece is PUT as its own object in a segments container, and a
 * JSON manifest listing every piece is then PUT under the target name. run() works in a fixed
 * order: it chooses and verifies the segments container, uploads the segments one by one, then
 * sends the manifest, and it closes the segmenter in every case. Apart from the per-request retry
 * strategies there is no retry, so the first failing segment or manifest aborts the upload with a
 * ClientException.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.IOException;
import java.io.InputStream;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.dlo.InputStreamSegmenter;
import oracle.cloudstorage.api.head.IHeadObjectReply;
import oracle.cloudstorage.api.head.IHeadRequestBuilder;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.put.IPutObjectReply;
import oracle.cloudstorage.api.put.IPutRequestBuilder;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.exception.ClientException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class uploads data in InputStream as segments and a manifest file object
 * uses an InputStreamSegmenter and the uploader would just need to get the segments from the
 * input stream
 */
public class UploadStreamAsSegments implements Runnable
{
   static final Logger logger =
       LoggerFactory.getLogger(UploadStreamAsSegments.class);

   FileTransferManagerConfig managerConfig;
   UploadConfig uploadConfig;
   String container;
   private String objectName;
   InputStream inputStream;
   ISession session;
   /**
    * Passed to the InputStreamSegmenter to size each segment.
    */
   long segmentSize = 0L;

   public UploadStreamAsSegments(
       FileTransferManagerConfig managerConfig,
       ISession session,
       UploadConfig uploadConfig,
       String container,
       String objectName,
       long segmentSize,
       InputStream inputStream)
   {
       this.managerConfig = managerConfig;
       this.uploadConfig = uploadConfig;
       this.container = container;
       this.objectName = objectName;
       this.inputStream = inputStream;
       this.session = session;
       this.segmentSize = segmentSize;
   }

   /**
    * Upload file in a multi-part upload manner
    */
    @Override
    public void run() {
    	IPutObjectReply putObjectReply = null;
        IHeadObjectReply headObjectReply = null;
        InputStreamSegmenter segmentedData = null;  
   
        // Taken once, so every segment name in this upload shares the same timestamp, together
        // with objectName and the segment number.
        long timestamp  = System.currentTimeMillis();
        String segmentsContainer = "";
    	  
        // determine segments container
    	if (uploadConfig.getSegmentsContainer() != null &&
    		!uploadConfig.getSegmentsContainer().isEmpty()) {
    		// use the configured segments container name
    		segmentsContainer = uploadConfig.getSegmentsContainer();
    	} else {
    		// default to <container>_segments
    		segmentsContainer = container + "_segments";
    	}
    	
    	// Runs before any segment is sent and is given the upload's storage class.
    	UploadFile.verifyContainer(managerConfig, session, segmentsContainer, uploadConfig.getStorageClass());
        
    	//Instance for segmented input stream
        segmentedData = new InputStreamSegmenter(inputStream, segmentSize);
        // Segment numbers start at 1 and go up by one only after a segment's PUT succeeds.
        int segment = 1;
               
        //Array builder for building JSON object with details of chunks stored
        JsonArrayBuilder builder = Json.createArrayBuilder();
        try {
        	//Each input stream returned by iterator represents a single segment
            for (InputStream segmentData : segmentedData) {  
            	
            	 String segmentName = UploadSegmentUtil.getSegmentName(objectName, timestamp, segment);
            	 
            	 headObjectReply = session.head()
                         .retry(new DefaultRetryStrategy(managerConfig))
                         .container(RestApiUtils.uriEncode(segmentsContainer))
                         .object(RestApiUtils.uriEncode(segmentName))
                         .send();

                 // Any HEAD failure other than 404 aborts the whole upload; a 404 means no object
                 // has that segment name yet.
                 if (!headObjectReply.isSuccessful()
                     && !headObjectReply.getStatus().equals(
                         Status.NOT_FOUND)) {
                     throw RestApiUtils
                         .convertToServiceException(headObjectReply);
                 }

                 putObjectReply =
                     session.put()
                         .retry(new PutRetryStrategy(managerConfig))
                         .chunk(FtmConfigParams.CHUNK_SIZE_IN_BYTES) //blockSize of 64K
                         .container(RestApiUtils.uriEncode(segmentsContainer))
                         .object(RestApiUtils.uriEncode(segmentName))
                         .data(segmentData)
                         .send();

                 logger.trace(putObjectReply.toString());

                 if (putObjectReply.isSuccessful()) {
                	    // Each manifest entry records the segment's path as
                	    // /segmentsContainer/segmentName, its ETag and the byte count the server
                	    // reported storing.
                	    String eTag = putObjectReply.getHeader(Header.eTag.key);
                	    
                	    long bytes = putObjectReply.getNumberOfBytesStored();               	    
                	    String path = "/" + segmentsContainer + "/" + segmentName;                	    
                	    builder.add(Json.createObjectBuilder()
                	    		.add("path",path)
                	    		.add("etag", eTag)
                	    		.add("size_bytes", bytes));
                 }
                 else {
                        throw RestApiUtils
                                .convertToServiceException(putObjectReply);
                  }
                            
                  segment++;
            } 
            
            // Entries are in segment order; if the segmenter yields no segments, the manifest is
            // still sent, with an empty array.
            JsonArray jsonArray = builder.build();
            logger.trace("jsonArray for SLO upload: " + jsonArray.toString());
            
            try {
                // The manifest goes to the target container under objectName, not to the segments
                // container.
                RestApiUtils.doSloManifestPut(managerConfig, session,
                   container, objectName, jsonArray, null);
            }
            catch (Exception e) {
                logger.warn("Failed to upload manifest file for  " +
                    objectName + ".");
                // Rethrown after logging so the outer handlers convert it or pass it on; segments
                // already uploaded are left in place.
                throw e;
            } 
        }
        catch (InterruptedException | RetryException e) {
        	// Converted to an unchecked service exception because run() cannot declare checked
        	// ones.
        	throw RestApiUtils.convertRESTApiExecExceptionToServiceEx(e);
        }
        catch (ClientException ce) {
            // don't retry for these exceptions
            throw ce;
        }        
        finally {
            try {
				// Runs on success and failure alike; an IOException from close is printed rather
				// than thrown, so it cannot replace the error already propagating.
				segmentedData.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    } 
}
