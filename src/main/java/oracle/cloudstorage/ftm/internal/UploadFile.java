/*
 * Uploads local files to a Swift-style object store through an ISession: a single file goes up
 * either as one object or as parallel segments joined by an SLO manifest, and a tar archive goes
 * up for server-side extraction. The single-file path first probes whether the target object
 * exists. UploadSegmentUtil then decides whether to segment and supplies the segment streams;
 * UploadSegment tasks run on the caller's thread pool, their futures are awaited, and a manifest
 * PUT finishes the object. A local transfer manifest carrying a timestamp lets a later run resume
 * from segments an earlier run already stored. Helper methods check or create the object and
 * segments containers and compare an object's Etag with an expected checksum.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.json.JsonArray;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.get.IGetObjectReply;
import oracle.cloudstorage.api.head.IHeadContainerReply;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.put.ArchiveFormat;
import oracle.cloudstorage.api.put.IExtractArchiveReply;
import oracle.cloudstorage.api.reply.IReplyPartError;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.CloudStorageClass;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.ContainerStorageClassValidationFailed;
import oracle.cloudstorage.ftm.exception.FailedToExtractArchiveFile;
import oracle.cloudstorage.ftm.exception.InvalidSourceFile;
import oracle.cloudstorage.ftm.exception.Md5ChecksumFailed;
import oracle.cloudstorage.ftm.exception.ObjectExists;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.exception.UnsupportedSSEPolicy;
import oracle.cloudstorage.ftm.model.ArchiveFileUploadResult;
import oracle.cloudstorage.ftm.model.CloudContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and a static logger, so concurrent uploads share no mutable state here
 * beyond what the callers pass in.
 */
public class UploadFile
{
    static final Logger logger = LoggerFactory.getLogger(UploadFile.class);

    // return code
    public static final int RC_FILE_READ_COMPLETE = -100;

    /**
     * upload a single file.
     */
    public static void upload(AbstractFileTransferManager fileTransferManager, UploadConfig uploadConfig,
            ExecutorService threadPool, String containerName,
            String objectName, File file) throws ClientException, ServiceException
    {
        ISession session = fileTransferManager.getSession();
        FileTransferManagerConfig managerConfig = fileTransferManager.getFileTransferManagerConfig();
        // Every setter below acts on the object returned by clone(); the caller's uploadConfig is
        // only read here, so the capped segment size and resolved segments container never change
        // it.
        UploadConfig uploadConfigCloned = (UploadConfig) uploadConfig.clone();
        CloudStorageClass storageClass = uploadConfigCloned.getStorageClass();
        long segmentSize = FtmConfigParams.DEFAULT_SEGMENT_SIZE; // default to 200M
        String segmentsContainer = containerName + "_segments"; // default to
                                                                // <container
                                                                // name>_segments
        if (uploadConfigCloned.getSegmentSize() > 0)
        {
            // Set segment size to the max allowed
            if (uploadConfigCloned.getSegmentSize() > CloudConfigParams.SWIFT_MAX_FILE_SIZE)
            {
                // A requested size above SWIFT_MAX_FILE_SIZE is capped and written back to the
                // clone, so later readers of the config see the capped value; a size of zero or
                // below leaves the default.
                segmentSize = CloudConfigParams.SWIFT_MAX_FILE_SIZE;
                uploadConfigCloned.setSegmentSize(segmentSize);
            }
            // this happens for file uploads with a segment size specified (e.g.
            // for resume)
            else
            {
                segmentSize = uploadConfigCloned.getSegmentSize();
            }
        }

        // A null or empty segments container keeps the derived name, for example container
        // "photos" gives "photos_segments".
        if (uploadConfigCloned.getSegmentsContainer() != null
                && !uploadConfigCloned.getSegmentsContainer().isEmpty())
        {
            segmentsContainer = uploadConfigCloned.getSegmentsContainer();
        }
        // Written back so the clone handed to the transfer manifest and to UploadFullObject
        // carries the resolved name.
        uploadConfigCloned.setSegmentsContainer(segmentsContainer);

        boolean sgementsContainerValidationDone = false;
        // Set when an existing object will be replaced; it later triggers copying the old object
        // aside before the new manifest is written and deleting that copy afterwards.
        boolean sloOverwrite = false;

        // check if object already exists
        try 
        {
            // The GET reply is closed by try-with-resources. A successful reply, or a failure
            // whose message asks for a restore, counts as an existing object; any other
            // unsuccessful reply, such as a 404, falls through as "absent".
            try (IGetObjectReply getObjectReply = session.get().retry(new DefaultRetryStrategy(managerConfig))
                    .container(RestApiUtils.uriEncode(containerName))
                    .object(RestApiUtils.uriEncode(objectName)).send())
            
            {
                if (getObjectReply.isSuccessful())
                {
                    if (!uploadConfigCloned.isOverwrite())
                    {
                        // Without overwrite, an existing object stops the upload before any data
                        // is read or sent.
                        throw new ObjectExists(file.getName(), containerName);
                    } else
                    {
                        sloOverwrite = true;
                    }
                } 
                else if (getObjectReply.getMessage().contains("you must first restore it"))
                {
                    // object is not copied back from archive yet. Overwrite 
                    // the existing one
                    if (!uploadConfigCloned.isOverwrite())
                    {
                        throw new ObjectExists(file.getName(), containerName);
                    } else
                    {
                        sloOverwrite = true;
                    }
                }
            }

        } catch (IllegalArgumentException e)
        {
            // An IllegalArgumentException whose message contains "Unable to decrypt" is handled
            // like an existing object. Any other IllegalArgumentException becomes a
            // ClientException.
            if (e.getMessage().contains("Unable to decrypt"))
            {
                if (!uploadConfigCloned.isOverwrite())
                {
                    throw new ObjectExists(file.getName(), containerName);
                } else
                {
                    sloOverwrite = true;
                }
            } else
            {
                throw new ClientException("Failed to verify if object exists. " + e.getMessage(), e);
            }
        } catch (RetryException | InterruptedException e)
        {
            // These exceptions are handed to processRESTApiExecException. If that call returns
            // without throwing, the method carries on as though the object did not exist.
            RestApiUtils.processRESTApiExecException(e);
        }  catch (IOException e)
        {
            logger.error("Failed to verify if object exists: Exception: " + e.getMessage());
            throw new ClientException("Failed to verify if object exists. " + e.getMessage(), e);
        }

        // The util is closed on every exit. An IOException from its constructor or from close
        // surfaces as the ClientException at the end of the method.
        try (UploadSegmentUtil uploadSegmentUtil = new UploadSegmentUtil(file,segmentSize);)
        {
            logger.info("Uploading file : " + file.getName() + " as " + containerName + "/" + objectName + " ...");
            // This timestamp is used to build the segment prefix and to detect a resume. It is
            // replaced below when an earlier transfer manifest is found.
            long timestamp = System.currentTimeMillis();
            if (uploadSegmentUtil.isSegmented())
            {
                if (!sgementsContainerValidationDone)
                {
                    // The segments container is checked, or created, before any segment task is
                    // submitted.
                    verifySegmentsContainer(managerConfig, session, segmentsContainer,storageClass, containerName);
                    sgementsContainerValidationDone = true;
                }
                    
                
                LinkedList<Future<Boolean>> futures = new LinkedList<Future<Boolean>>();
                String segmentPrefix = UploadSegmentUtil.getSegmentPrefix(objectName, timestamp);
                // The manifest is looked up or created with the current timestamp and prefix. A
                // manifest from an earlier run keeps its own older timestamp.
                SLOTransferManifest transferManifest = SLOTransferManifest.getSLOTransferManifest(file, objectName, containerName, uploadConfigCloned, timestamp, segmentPrefix);
                uploadSegmentUtil.setTransferManifest(transferManifest);
                
                // An older manifest timestamp marks a resume. For example, now = 5000 and manifest
                // = 3000 gives isResume, and timestamp becomes 3000, so the tasks and the final
                // manifest JSON use the earlier run's value.
                boolean isResume = timestamp > transferManifest.getTimestamp() ? true : false;
                if (isResume)
                {
                    timestamp = transferManifest.getTimestamp();
                    // Lists the segments already stored under the manifest's own container and
                    // prefix, so UploadSegmentUtil can take them into account.
                    List<SLOSegmentManifest> preExistingSLOSegmentManifests = RestApiUtils.getPartiallyUploadedSLOSegments(managerConfig, session, transferManifest.getSegmentContainerName(), transferManifest.getSegmentPrefix());
                    uploadSegmentUtil.setPreExistingSLOSegmentManifests(preExistingSLOSegmentManifests);
                }
                
                // Returns the index of the segment just opened, or RC_FILE_READ_COMPLETE (-100)
                // once the file has been read to the end.
                int index = uploadSegmentUtil.createSegmentInputStream();
                while (index !=RC_FILE_READ_COMPLETE)
                {
                    boolean skipMsg = false;
                    try
                    {
                        // Before each submission, at most one successfully finished future is
                        // dropped from the list, and a finished failed one aborts the loop before
                        // more segments are read.
                        waitForAnyTaskToComplete(futures,uploadSegmentUtil, skipMsg);

                        // create a new task for uploading this segment
                        logger.trace("Uploading segment " + index + "...");
                        
                        // Each task gets the shared uploadSegmentUtil, its segment index and the
                        // possibly resumed timestamp; its Boolean result reports success.
                        futures.add(threadPool.submit(new UploadSegment(managerConfig, session,
                                uploadSegmentUtil, file, index, segmentsContainer, objectName, timestamp)));
                        
                        // read next segment input stream.
                        index = uploadSegmentUtil.createSegmentInputStream();

                        logger.trace("Created next segment with index " + index + " for file "
                                + file.getAbsolutePath() + " and resource " + segmentsContainer + "/" + objectName);
                    } catch (ClientException e)
                    {
                        logger.error(e.getMessage());
                        // Running tasks are interrupted so no more segments are written after a
                        // failure, and the exception is then rethrown.
                        cancelFutures(futures);
                        throw e;
                    } catch (InterruptedException | ExecutionException e)
                    {
                        logger.error(e.getMessage());
                        cancelFutures(futures);
                        throw new ClientException(e.getMessage(), e);
                    }
                }
                try
                {
                    // get() blocks on each task in submission order. A task returning false
                    // cancels the tasks still running and fails the upload.
                    for (Future<Boolean> future : futures)
                    {
                        if (!future.get())
                        {
                            logger.error("One of the segment upload failed! Exiting...");
                            cancelFutures(futures);
                            throw new ClientException("One of the segment uploads failed.");
                        }
                    }
                } catch (ClientException e)
                {
                    throw e;
                } catch (InterruptedException | ExecutionException e)
                {
                    logger.error(e.getMessage());
                    // An ExecutionException here wraps whatever a segment task threw.
                    throw new ClientException(e);
                } finally
                {
                    // Runs on every exit. After a fully successful pass all futures are done, so
                    // it cancels nothing.
                    cancelFutures(futures);
                }
                
                // we have completed uploading all the segments. Begin creating the SLO manifest file.
                
                String copyName =null;
                if (sloOverwrite)
                {
                    try
                    {
                        // The old object is copied to "<object>_ftm_delete_", for example
                        // "video.mp4_ftm_delete_". A failed copy is only logged, and copyName
                        // stays set, so the delete below is still attempted.
                        copyName =objectName +"_ftm_delete_";
                        RestApiUtils.copySlo(managerConfig, session,threadPool,containerName, objectName,copyName);
                    } catch (Exception e)
                    {
                        logger.warn("Failed to copy existing SLO manifest object " + objectName +  " before overwriting it. " + e.getMessage());
                        
                    }
                }
                
                // Built from the segment data held by uploadSegmentUtil, using the same segments
                // container and timestamp the tasks used.
                JsonArray jsonArray = uploadSegmentUtil.getSloManifest(objectName,segmentsContainer,timestamp);
                logger.trace("jsonArray for SLO upload: " + jsonArray.toString());
                    
                try
                {
                    // The local transfer manifest is deleted only after the manifest PUT succeeds,
                    // so a failed PUT leaves it in place for a later resume.
                    RestApiUtils.doSloManifestPut(managerConfig, session, containerName, objectName,jsonArray,null);
                    // delete the SLO initiation file as the file has been uploaded successfully
                    transferManifest.deleteManifestFile();
                    
                    if (sloOverwrite)
                    {
                        try
                        {
                            // Removes the copy made before the overwrite. A failure is logged and
                            // does not fail the upload.
                            RestApiUtils.doMultipartDelete(managerConfig, session, containerName, copyName);
                        } catch (Exception e)
                        {
                            logger.warn("Failed to delete existing SLO object. " + e.getMessage());
                        }
                    }
                    
                } catch (Exception e)
                {
                    logger.warn("Failed to upload manifest file for  " + file.getName() +  "." );
                    // Rethrowing a caught Exception compiles because e is effectively final;
                    // Java's precise rethrow limits it to the checked exceptions the try block can
                    // throw.
                    throw e;
                }
                logger.info("Uploaded completed successfully for a file " + file.getName() + " as a SLO " 
                            + containerName + "/" + objectName);
            }
            else
            {
                // upload full object (without segmentation)
                // Runs on the calling thread, not the pool.
                new UploadFullObject(managerConfig,session, uploadConfigCloned, file, containerName, objectName, uploadSegmentUtil).run();
            }
        } catch (IOException e)
        {
            // The IOException may also come from opening the file inside UploadSegmentUtil, not
            // only from closing it.
            logger.error("Failed to close input file for  " + file.getName() + "." + e.getMessage());
            throw new ClientException("Failed to close input file for  " + file.getName() + "." + e.getMessage(), e);
        }
    }
    
    /**
     * The loop breaks right after removing an element, which keeps the LinkedList iteration valid.
     * The method never blocks: if no task is done yet it returns with the list unchanged, and a
     * failed task cancels the others and throws a ClientException.
     */
    private static void waitForAnyTaskToComplete(LinkedList<Future<Boolean>> futures, UploadSegmentUtil uploadSegmentUtil, boolean skipMsg) throws InterruptedException, ExecutionException
    {
        // drop the first task that finished successfully; cancel the rest if a finished task failed
        for (Future<Boolean> future : futures)
        {
            if (future.isDone())
            {
                // get() does not block on a done future. It throws ExecutionException if the task
                // threw, and that propagates to upload, which cancels the rest.
                if (future.get())
                {
                    futures.remove(future);
                    break;
                } else
                {
                    cancelFutures(futures);
                    throw new ClientException("One of the segment uploads failed.");
                }
            }
        }
    }
    
    /**
     * Uses cancel(true), so running tasks are interrupted; done futures are left alone. The list
     * is not modified, so calling this repeatedly is harmless and later get() calls still see
     * every future.
     */
    private static void cancelFutures(LinkedList<Future<Boolean>> futures)
    {
        for (Future<Boolean> future : futures)
        {
            if (!future.isDone())
            {
                future.cancel(true);
            }
        }
    }
    
    /**
     * The Etag header is read with its surrounding quotes trimmed and compared with an exact,
     * case-sensitive equals; any difference throws Md5ChecksumFailed.
     */
    public static void verifyMetaChecksum(FileTransferManagerConfig managerConfig,
            ISession session, String expectedChecksum, String containerName, String objectName)
    {
        Map<String,String> objHeaders = RestApiUtils.getObjectHeaders(managerConfig, session, containerName, objectName);
        String reportedChecksum = StringUtils.trimQuotes(objHeaders.get ("Etag"));
        if (!expectedChecksum.equals(reportedChecksum))
        {
            throw new Md5ChecksumFailed(containerName, objectName);
        }
    
    }
    
    
    /**
     * A missing X-Storage-Class header, or any value other than "Archive" (ignoring case), counts
     * as Standard. For example, a header of "archive" with Standard requested throws
     * ContainerStorageClassValidationFailed. A 404 creates the container with the requested class,
     * and any other failed status throws ServiceException.
     */
    public static void verifyContainer(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, CloudStorageClass storageClass) throws ClientException, ServiceException 
    {
        // check if container exists and if not create it
        try
        {
            IHeadContainerReply headContainerReply = session.head().retry(new DefaultRetryStrategy(managerConfig))
                    .container(RestApiUtils.uriEncode(containerName)).send();
            if (headContainerReply.isSuccessful())
            {
                String headerValue = headContainerReply.getHeader("X-Storage-Class");
                CloudStorageClass currentStorageClass = CloudStorageClass.Standard;
                if (headerValue != null && headerValue.equalsIgnoreCase(CloudStorageClass.Archive.toString()))
                {
                    currentStorageClass = CloudStorageClass.Archive;
                }
                if (!currentStorageClass.equals(storageClass))
                {
                    logger.error(
                            "container [" + containerName + "] is not compatible with specified Storage Class: " + storageClass.toString());
                    throw new ContainerStorageClassValidationFailed(containerName);
                }
            } 
            // container does not exists or may be it is being deleted. Try to create it.
            else
            {
                if (headContainerReply.getStatus().getStatusCode() != Status.NOT_FOUND.getStatusCode())
                {
                    logger.error("Failed to verify if container [" + containerName + "] exists. " + headContainerReply.getStatus().getStatusCode() + " reason:" + headContainerReply.getStatus().getReasonPhrase());
                    throw new ServiceException(headContainerReply.getStatus().getStatusCode(), null, headContainerReply.getMessage());
                }
                
                // container does not exist. Create the container
                RestApiUtils.putContainer(managerConfig, session,containerName,storageClass,null,null,null,null,null,null);
            }
        } catch (RetryException | InterruptedException e)
        {
            RestApiUtils.processRESTApiExecException(e);
        }
        
    }
    
    public static void verifySegmentsContainer(FileTransferManagerConfig managerConfig, ISession session,
            String segmentsContainerName, CloudStorageClass storageClass, String containerName) throws ClientException, ServiceException 
    {
        CloudContainer objectContainer = RestApiUtils.getContainer(managerConfig, session, containerName);
        // A container with no SSE policy is treated as "NONE".
        String objectContainerSSEPolicy = objectContainer.getServerSideEncryptionPolicy() == null ? "NONE" : objectContainer.getServerSideEncryptionPolicy();
        
        // check if container exists and if not create it
        try
        {
            // Only a ServiceException with status 404 leads to creating the segments container.
            // Validation failures and other statuses are rethrown, and other exception types
            // propagate unchanged.
            CloudContainer segmentsContainer = RestApiUtils.getContainer(managerConfig, session, segmentsContainerName);
            RestApiUtils.validateSegmentsContainer(segmentsContainer,objectContainer);
        } catch (ServiceException se)
        {
            if (se.getHttpStatusCode() == Status.NOT_FOUND.getStatusCode())
            {
                // Automatic creation is allowed only for the NONE and BASE_ENCRYPTION policies;
                // any other policy throws UnsupportedSSEPolicy.
                if (objectContainerSSEPolicy.equals("NONE") || 
                        objectContainerSSEPolicy.equals("BASE_ENCRYPTION"))
                {
                    RestApiUtils.createSegmentsContainer(managerConfig, session, segmentsContainerName, objectContainer);
                }
                // unsupported SSE poclicy value found
                else
                {
                    logger.error("Unsupported object container's SSE policy [" + objectContainerSSEPolicy + "]. Cannot create segments container " + segmentsContainerName + ".");
                    throw new UnsupportedSSEPolicy();
                }
                
            }
            else
            {
                logger.error("Failed to verify if container [" + segmentsContainerName + "] exists. " + se.getHttpStatusCode() + " reason:" + se.getMessage());
                throw se;
            }
        } 
        
    }
    
    /**
     * Each attempt reopens the file, so the upload always starts from byte zero. It checks the
     * container with HEAD and then PUTs the archive for extraction. A result is returned on
     * success or on a partial failure; otherwise lastError is thrown after the loop.
     */
    public static ArchiveFileUploadResult uploadArchiveFile(FileTransferManagerConfig managerConfig,
            ISession session, String containerName, String objectPrefix, File file, String archiveFormat) throws ClientException, ServiceException
    {
        int retryCount = 0;
        IExtractArchiveReply extractArchiveReply = null;
        IHeadContainerReply headContainerReply = null;
        boolean retry = false;
        ClientException lastError = null;
        // A null prefix becomes "", so the target is the container alone. For example, container
        // "backups" with prefix "logs" gives "backups/logs".
        String prefix = objectPrefix != null ? objectPrefix : "";
        ArchiveFileUploadResult result = new ArchiveFileUploadResult();
        
        do
        {
            retry = false;
            try (FileInputStream fs =new FileInputStream(file))
            {
                if (retryCount > 0)
                {
                    logger.info("Retrying file upload...retry count: " + retryCount);
                    // The pause grows linearly: retryCount 1 waits 5 s and retryCount 2 waits 10
                    // s. The first attempt does not wait.
                    Thread.sleep(retryCount*5000L);
                }
                // check if container exists
                headContainerReply = session.head().retry(new DefaultRetryStrategy(managerConfig))
                        .container(RestApiUtils.uriEncode(containerName)).send();
                if (headContainerReply.isSuccessful())
                {
                    String urlContainerName = containerName + (prefix.isEmpty() ? "" : "/" + prefix);
                    // tar.gz specifies ArchiveFormat.gz, tar.bz2 specifies ArchiveFormat.bz2, else ArchiveFormat.tar
                    ArchiveFormat apiFormat = ArchiveFormat.tar;
                    if (archiveFormat.equals("tar.gz"))
                    {
                        apiFormat = ArchiveFormat.gz;
                    } else if (archiveFormat.equals("tar.bz2"))
                    {
                        apiFormat = ArchiveFormat.bz2;
                    }
                    
                    // Sent unchunked with Content-Length set to the file size, so the length must
                    // match the bytes the stream delivers.
                    extractArchiveReply = session.put()
                            .retry(new PutRetryStrategy(managerConfig)).chunk(false)
                            .header(Header.contentLength.provide(file.length()))
                            .container(RestApiUtils.uriEncode(urlContainerName)).extract(fs,apiFormat)
                            .send();
                        
                        logger.trace(extractArchiveReply.toString());
                        logger.trace(extractArchiveReply.getContext().buildDetailedMessage());
                        
                        // The created count is recorded even when the reply is unsuccessful, so a
                        // returned Failed result still reports it.
                        result.setFilesCreated(extractArchiveReply.getCreated());
                        List<IReplyPartError> errors = extractArchiveReply.getErrors();
                        if (errors != null && !errors.isEmpty())
                        {
                            List<ArchiveFileUploadResult.ExtractArchiveError> extractErrors = new ArrayList<ArchiveFileUploadResult.ExtractArchiveError>(errors.size());
                            for (IReplyPartError partError : errors)
                            {
                                extractErrors.add(result.new ExtractArchiveError(partError.getObjectId(), 
                                        partError.getStatus().getStatusCode() + " " + partError.getStatus().toString()));
                            }
                            if (!extractErrors.isEmpty())
                            {
                                logger.info("Archive file extraction [" + file.getName() + "]  did not complete successfully for all files as " + containerName + "/" + prefix);
                            }
                            result.setExtractArchiveErrors(extractErrors);
                        }
                        
                        // put and extract operation succeeded for the file, even though other files in this file
                        // might not have uploaded successfully.
                        if (extractArchiveReply.isSuccessful())
                        {
                            // A successful reply that created no objects is treated as a failure
                            // rather than an empty success.
                            if (extractArchiveReply.getCreated() == 0)
                            {
                                retry = false;
                                throw new FailedToExtractArchiveFile();
                            }
                            
                            logger.info("Upload and extraction completed successfully for an archive file [" + file.getName() + "] as " + containerName + "/" + prefix);
                            
                            // overall transfer state for the file
                            result.setState(TransferState.Completed);
                            return result;
                        } 
                        // extract failure case
                        else
                        {
                            lastError = RestApiUtils.convertToServiceException(extractArchiveReply);
                            String extractError = extractArchiveReply.getMessage();
                            // Status 403, 500, 504 and 408 are the retryable cases; 403 is
                            // compared by code and the others by Status equality.
                            if (extractArchiveReply.getStatus().getStatusCode() == Status.FORBIDDEN.getStatusCode()
                                    || extractArchiveReply.getStatus().equals(Status.INTERNAL_SERVER_ERROR)
                                    || extractArchiveReply.getStatus().equals(Status.GATEWAY_TIMEOUT)
                                    || extractArchiveReply.getStatus().equals(Status.REQUEST_TIMEOUT))
                            {
                                // retry if partial failure with no extracted items.
                                if (result.getExtractArchiveErrors().isEmpty())
                                {
                                    // A retry happens only when the reply listed no per-object
                                    // errors. With errors, a Failed result carrying the status and
                                    // message is returned instead.
                                    retry = true;
                                }
                                else
                                {
                                    // partial failure and some archive files were extracted.
                                    if (extractError != null && extractError.startsWith("Invalid Tar File"))
                                    {
                                        retry = false;
                                        throw new InvalidSourceFile(extractError);
                                    } 
                                    result.setHttpStatusCode(extractArchiveReply.getStatus().getStatusCode());
                                    result.setMessage(extractError);
                                    result.setState(TransferState.Failed);
                                    return result;
                                }
                                
                            } else if (extractError != null && extractError.startsWith("Invalid Tar File"))
                            {
                                retry = false;
                                throw new InvalidSourceFile(extractError);
                            } else
                            {
                                retry = false;
                                // Leaves the loop without retrying, and the ServiceException
                                // converted from the reply is thrown after the loop.
                                break;
                            }
                        }
                }
                else
                {
                    lastError = RestApiUtils.convertToServiceException(headContainerReply);
                    retry = false;
                    // lastError is typed ClientException, so this ServiceException is one. The
                    // ClientException handler below catches it with retry false, and it is
                    // rethrown after the loop.
                    throw lastError;
                }
            } catch (IOException e)
            {
                logger.trace("IOException caught for uploading an archive file to " + containerName + ". Upload will be retried. current retry count: " + retryCount + ".\n" + e.getMessage());
                // An I/O failure is retried, and lastError keeps the most recent cause so it can
                // be thrown once the retries run out.
                retry = true;
                lastError = new ClientException(e.getMessage(),e);
            } catch (RetryException e)
            {
                logger.trace("RetryException caught for uploading an archive file to " + containerName + ". Upload will be retried. current retry count: " + retryCount + ".\n" + e.getMessage());
                retry = true;
                lastError = RestApiUtils.convertRESTApiExecExceptionToServiceEx(e);
            }  catch (ClientException ce)
            {
                // Every throw site inside the try sets retry to false first, so a ClientException
                // caught here ends the loop.
                lastError = ce;
            } catch (InterruptedException e)
            {
                logger.error("Failed to upload an archive file to container " + containerName + ".\n" + e.getMessage());
                // An interrupt during the sleep or the send ends the attempts.
                lastError = new ClientException(e);
                retry = false;
            }
            
            // stop after the configured maximum number of retries
            if (retryCount >= managerConfig.getMaxRestApiRetries())
            {
                retry = false;
            }
            retryCount++;
        }
        while (retry);
        
        // Reached only after a break, a caught ClientException, an interrupt or exhausted retries,
        // and each of these sets lastError first.
        throw lastError;
    }
    

}
