/*
 * Static helpers that carry out account, container and object operations of a cloud object store
 * through an ISession request builder: metadata reads and updates, listings, deletes, copies, SLO
 * manifest handling, archive restores and key rotation. Requests are built with a
 * DefaultRetryStrategy (PutRetryStrategy for container PUTs and manifest uploads), names pass
 * through uriEncode, and an unsuccessful reply becomes a ServiceException via
 * convertToServiceException, with 404 or 409 mapped to specific exceptions where callers need
 * them. RetryException and InterruptedException go to processRESTApiExecException, which always
 * throws. Composite operations such as deleteObject, forceDeleteContainer, copyObject and
 * restoreObject chain these single requests, and the class keeps no state between calls beyond its
 * constants.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.json.JsonArray;

import oracle.cloudstorage.api.IReply;
import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.cipher.CryptoUtils;
import oracle.cloudstorage.api.copy.ICopyObjectReply;
import oracle.cloudstorage.api.copy.ICopyRequestBuilder;
import oracle.cloudstorage.api.delete.IDeleteContainerReply;
import oracle.cloudstorage.api.delete.IDeleteObjectReply;
import oracle.cloudstorage.api.delete.IDeleteRequestBuilder;
import oracle.cloudstorage.api.get.IGetAccountReply;
import oracle.cloudstorage.api.get.IGetContainerReply;
import oracle.cloudstorage.api.get.IGetRequestBuilder;
import oracle.cloudstorage.api.head.IHeadAccountReply;
import oracle.cloudstorage.api.head.IHeadContainerReply;
import oracle.cloudstorage.api.head.IHeadObjectReply;
import oracle.cloudstorage.api.head.IHeadRequestBuilder;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.post.IPostContainerReply;
import oracle.cloudstorage.api.post.IPostObjectReply;
import oracle.cloudstorage.api.post.IPostRequestBuilder;
import oracle.cloudstorage.api.put.IPutContainerReply;
import oracle.cloudstorage.api.put.IPutObjectReply;
import oracle.cloudstorage.api.put.IPutRequestBuilder;
import oracle.cloudstorage.api.queryparam.QueryParam;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.cloudstorage.ftm.ArchiveRestoreStatus;
import oracle.cloudstorage.ftm.CloudStorageClass;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.ContainerNotEmpty;
import oracle.cloudstorage.ftm.exception.ContainerNotFound;
import oracle.cloudstorage.ftm.exception.ContainerSSEPolicyMismatch;
import oracle.cloudstorage.ftm.exception.ContainerStorageClassValidationFailed;
import oracle.cloudstorage.ftm.exception.DecryptionFailed;
import oracle.cloudstorage.ftm.exception.ForceDeleteContainerException;
import oracle.cloudstorage.ftm.exception.InvalidEncryptionKeyException;
import oracle.cloudstorage.ftm.exception.NotAnArchiveContainer;
import oracle.cloudstorage.ftm.exception.ObjectNotEncrypted;
import oracle.cloudstorage.ftm.exception.ObjectNotFound;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.exception.SourceObjectNotRestored;
import oracle.cloudstorage.ftm.exception.UnsupportedObjectType;
import oracle.cloudstorage.ftm.model.AccountMetadata;
import oracle.cloudstorage.ftm.model.CloudAccount;
import oracle.cloudstorage.ftm.model.CloudContainer;
import oracle.cloudstorage.ftm.model.CloudObject;
import oracle.cloudstorage.ftm.model.ContainerMetadata;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicy;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicyRequestConfig;
import oracle.cloudstorage.ftm.model.CopyObjectRequestConfig;
import oracle.cloudstorage.ftm.model.CreateContainerRequestConfig;
import oracle.cloudstorage.ftm.model.DeleteObjectsResult;
import oracle.cloudstorage.ftm.model.ListContainersRequestConfig;
import oracle.cloudstorage.ftm.model.ListObjectsRequestConfig;
import oracle.cloudstorage.ftm.model.ObjectMetadata;
import oracle.cloudstorage.ftm.model.ObjectRestoreJob;
import oracle.cloudstorage.ftm.model.ReplicationPolicy;
import oracle.cloudstorage.ftm.model.RestoreJobStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains method for different rest operations.
 */
public class RestApiUtils {

    /**
     * Single static logger shared by all helpers; detailed reply messages go to trace or info,
     * while the exception converters log the condensed failure at error.
     */
    static final Logger logger = LoggerFactory.getLogger(DownloadFile.class);
    /**
     * Page size used as the listing limit in forceDeleteContainer and, in getObjects, as the
     * threshold below which a listing page is taken to be the last one.
     */
    static final int MAX_OBJECTS_LISTED = 10000;

    /**
     * Maximum number of additional retries allowed in case of retriable
     * exceptions.
     */
    static final int MAX_PUT_RETRIES = 2;
    static final int MAX_CLIENT_RETRY_ATTEMPTS = 3;

    /**
     * Standard transaction headers that are not treated as system metadata.
     */
    private static final String transactionHeaders[] = { "connection", "date", "x-trans-id",
    "server" };
    /**
     * Entries are lower case and List.contains is case-sensitive, so a header is only kept out of
     * system metadata when the header map delivers its key in lower case.
     */
    private static final List<String> TRANS_STD_HEADERS = Arrays.asList(transactionHeaders);

    static final String SLO_COPY_INPROGRESS_SUFFIX = "_ftm_copyinprogress";

    public static final String HEADER_SUFFIX_RAW_SEGMENT_DATA_SIZE = "raw-segment-data-size";
    /**
     * Full object metadata header made of the x-object-meta- prefix plus
     * HEADER_SUFFIX_RAW_SEGMENT_DATA_SIZE; updateSLOSegmentSizesInManifest reads it from segment
     * objects to recover their sizes before encryption.
     */
    public static final String HEADER_RAW_SEGMENT_DATA_SIZE = "x-object-meta-raw-segment-data-size";


    /**
     * Converts exceptions from RESTful Storage API execution layer to a
     * {@link ServiceException}.
     *
     * @param e
     * @throws ServiceException
     */
    public static void processRESTApiExecException(Exception e)
            throws ServiceException {
        // The converted exception is thrown rather than returned, so every caller's catch block
        // ends here and statements after the call, such as the trailing return null in the
        // getters, are never reached at run time.
        throw convertRESTApiExecExceptionToServiceEx(e);
    }

    /**
     * Converts exceptions from RESTful Storage API execution layer to a
     * {@link ServiceException}.
     *
     * @param e
     * @throws ServiceException
     */
    public static ServiceException convertRESTApiExecExceptionToServiceEx(
            Exception e) throws ServiceException {
        // Trace keeps the full stack; the error lines below keep only the condensed message.
        logger.trace("REST API execution exception: ", e);

        // A RetryException carries the last reply's status, message and transaction id as named
        // details; any other exception only contributes its root cause message and yields a
        // ServiceException without a status code.
        if (e instanceof RetryException) {
            String status = ExceptionUtils.getRetryExceptionDetail(
                    (RetryException) e, "status");
            String message = ExceptionUtils.getRetryExceptionDetail(
                    (RetryException) e, "message");
            String txId = ExceptionUtils.getRetryExceptionDetail(
                    (RetryException) e, "trans-id");
            String exMessage = ExceptionUtils
                    .getTransDetails(((RetryException) e).getMessage());
            String detailedServiceMsg = ExceptionUtils.getExceptionDetail(
                    ((RetryException) e).getMessage(), "message");
            // The detail parsed from the exception text is appended after a colon, so message "Not
            // Found" with detail "no such object" becomes "Not Found:no such object".
            if (detailedServiceMsg != null) {
                message = message + ":" + detailedServiceMsg;
            }
            logger.error(exMessage);
            // A status detail of the literal text "null" means no reply status was recorded;
            // otherwise it names a Status constant whose numeric code goes into the
            // ServiceException together with the transaction id.
            if (!status.equals("null")) {
                return new ServiceException(Status
                        .valueOf(status).getStatusCode()
                        , txId, message);
            } else {
                return new ServiceException(ExceptionUtils.getRootCauseMessage(e));
            }
        } else {
            logger.error(ExceptionUtils.getRootCauseMessage(e));
            return new ServiceException(ExceptionUtils.getRootCauseMessage(e));
        }
    }

    /**
     * HEADs the account and maps its headers to a CloudAccount; a non-successful reply is
     * converted and thrown, and the final null is only there for the compiler because the
     * exec-exception path always throws.
     */
    public static CloudAccount getAccount(FileTransferManagerConfig managerConfig,
            ISession session) throws ServiceException {
        try {
            IHeadAccountReply headAccountReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig)).send();
            if (!headAccountReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + headAccountReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headAccountReply);
            }

            return getAccount(headAccountReply.getContext()
                    .getStorageUrl(), headAccountReply);
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return null;
    }

    /**
     * Builds the model from account HEAD headers. The byte, object and container counts are parsed
     * with Long.parseLong without null checks, so those three headers must be present and numeric;
     * quota and policy headers are optional.
     */
    private static CloudAccount getAccount(String storageUrl,
            IHeadAccountReply headAccountReply) {
        CloudAccount cloudAccount = new CloudAccount();
        // The account name is the last path segment of the storage URL, e.g. "a/v1/acct" gives
        // "acct"; a URL ending in '/' gives an empty name.
        cloudAccount
                .setName(storageUrl.substring(storageUrl.lastIndexOf('/') + 1));
        cloudAccount.setLastModifiedDate(getDateFromHeaderValue(headAccountReply
                .getHeader("x-last-modified-timestamp")));
        cloudAccount.setBytesUsed(Long.parseLong(headAccountReply
                .getHeader("x-account-bytes-used")));
        cloudAccount.setObjectCount(Long.parseLong(headAccountReply
                .getHeader("x-account-object-count")));
        cloudAccount.setContainerCount(Long.parseLong(headAccountReply
                .getHeader("x-account-container-count")));

        AccountMetadata metadata = cloudAccount.getMetadata();
        if (headAccountReply.getHeader("x-account-meta-quota-bytes") != null)
            metadata.setQuotaBytes(Long.parseLong(headAccountReply
                    .getHeader("x-account-meta-quota-bytes")));

        if (headAccountReply.getHeader("x-account-meta-policy-georeplication") != null)
            metadata.setPolicyGeoreplication(headAccountReply
                    .getHeader("x-account-meta-policy-georeplication"));

        if (headAccountReply.getHeader("x-account-meta-policy-archive") != null)
            metadata.setPolicyArchive(headAccountReply
                    .getHeader("x-account-meta-policy-archive"));

        // Custom metadata is built last from the complete header map, independent of the typed
        // fields set above.
        metadata.setCustomMetadata(getAccountCustomMetadata(headAccountReply.getHeaders()));

        return cloudAccount;
    }

    /**
     * Filters account headers by the x-account-meta- prefix, case-sensitively, and drops
     * quota-bytes, policy-georeplication and policy-archive because getAccount stores those in
     * dedicated fields.
     */
    private static Map<String, String> getAccountCustomMetadata(
            Map<String, String> metadata) {
        Map<String, String> customMetadata = new HashMap<String, String>();
        String accountPrefix = "x-account-meta-";
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(accountPrefix)
                    && !key.equals("x-account-meta-quota-bytes")
                    && !key.equals("x-account-meta-policy-georeplication")
                    && !key.equals("x-account-meta-policy-archive")) {
                customMetadata.put(key, entry.getValue());
            }
        }
        return customMetadata;
    }

    /**
     * Normalizes custom keys to the x-account-meta- prefix and system keys before posting; no
     * current account metadata is read or merged, so only the supplied keys are sent.
     */
    public static void updateAccountMetadata(FileTransferManagerConfig managerConfig,
            ISession session, Map<String, String> customMetadata,
            Map<String, String> systemMetadata) {
        doAccountPost(managerConfig, session, MetadataUtils.normalizedKeyCustomMetadata(
                customMetadata, "x-account-meta-"),
            MetadataUtils.normalizedKeySystemMetadata(systemMetadata));
    }

    /**
     * Posts metadata to the account itself by sending the POST with an empty container name.
     * Custom values are URI-encoded here while system values are sent verbatim, and keys are taken
     * as already normalized by the caller.
     */
    public static void doAccountPost(FileTransferManagerConfig managerConfig, ISession session,
            Map<String, String> customMetadata,
            Map<String, String> systemMetadata) throws ServiceException {
        try {
            oracle.cloudstorage.api.header.Map headers =
                    new oracle.cloudstorage.api.header.Map();
            if (customMetadata != null) {
                for (String key : customMetadata.keySet()) {
                    // always encode the values
                    headers.put(Header.provide(key,
                            uriEncode(customMetadata.get(key))));
                }
            }
            if (systemMetadata != null) {
                for (String key : systemMetadata.keySet()) {
                    headers.put(Header.provide(key, systemMetadata.get(key)));
                }
            }
            IPostContainerReply postContainerReply = session.post()
                    .retry(new DefaultRetryStrategy(managerConfig)).header(headers)
                    .container("").send();
            if (!postContainerReply.isSuccessful()) {
                logger.trace("POST detailed message:"
                        + postContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(postContainerReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * HEADs an object with multipart-manifest=get purely as a check: success returns nothing, and
     * every other status, including 404, is converted and thrown.
     */
    public static void doObjectHead(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, String objectName) throws ServiceException {
        try {
            IHeadObjectReply headObjectReply =
                    session.head().retry(new DefaultRetryStrategy(managerConfig))
                            .param(
                                    QueryParam.multipartManifest.provide("get"))
                            .container(uriEncode(containerName))
                            .object(uriEncode(objectName))
                            .send();
            if (!headObjectReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + headObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headObjectReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Sets the metadata for an object.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @param objectName
     * @param customMetadata
     * @param systemMetadata
     * @throws ServiceException
     */
    public static void setObjectMetadata(FileTransferManagerConfig managerConfig,
            ISession session, String containerName, String objectName,
            Map<String, String> customMetadata, Map<String, String> systemMetadata) {
        // first check normalized key for existing custom metadata, and encode the
        // values

        Map<String, String> inputCustomMetadata = MetadataUtils.normalizedKeyCustomMetadata(
                customMetadata,
                "x-object-meta-");
        // encodeMetadata works on the normalized map in place, so the map handed to doObjectPost
        // already holds encoded values and doObjectPost adds no further encoding.
        MetadataUtils.encodeMetadata(inputCustomMetadata);
        // No stored metadata is read, so the POST carries only the supplied custom keys;
        // updateObjectMetadata differs by merging with what is stored first.
        doObjectPost(managerConfig, session, containerName, objectName,
                inputCustomMetadata, MetadataUtils.normalizedKeySystemMetadata(systemMetadata));
    }

    /**
     * Updates the metadata of an object.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @param objectName
     * @param customMetadata
     * @param systemMetadata
     * @throws ServiceException
     */
    public static void updateObjectMetadata(FileTransferManagerConfig managerConfig,
            ISession session, String containerName, String objectName,
            Map<String, String> customMetadata, Map<String, String> systemMetadata) {
        // first check normalized key for existing custom metadata, and encode the
        // values

        Map<String, String> inputCustomMetadata = MetadataUtils.normalizedKeyCustomMetadata(
                customMetadata,
                "x-object-meta-");
        MetadataUtils.encodeMetadata(inputCustomMetadata);
        // Reading the current object first throws ObjectNotFound for a missing object before any
        // POST is attempted.
        CloudObject currentObject = getObject(managerConfig, session, containerName, objectName);
        // The merge helpers combine the new maps with the stored ones so that stored keys not
        // named in the update are sent along with the new entries.
        doObjectPost(managerConfig, session, containerName, objectName,
                MetadataUtils.mergeCustomMetadata(
                        inputCustomMetadata,
                        currentObject.getObjectMetadata().getCustomMetadata(),
                        "x-object-meta-"),
                MetadataUtils.mergeSystemMetadata(
                        systemMetadata, currentObject.getObjectMetadata()
                                .getSystemMetadata()));
    }

    /**
     * Executes POST for an object.
     *
     * @param managerConfig
     * @throws ServiceException
     */
    public static void doObjectPost(FileTransferManagerConfig managerConfig,
            ISession session,
            String containerName,
            String objectName, Map<String, String> customMetadata,
            Map<String, String> systemMetadata) throws ServiceException {

        try {
            oracle.cloudstorage.api.header.Map headers = new oracle.cloudstorage.api.header.Map();
            if (customMetadata != null) {
                for (String key : customMetadata.keySet()) {
                    // Header.object receives the key without its metadata prefix, so custom keys
                    // may arrive prefixed or not; values are sent exactly as given.
                    headers.put(Header.object(
                            StringUtils.trimMetadataKeyPrefix(
                                    key), customMetadata.get(key)));
                }
            }
            if (systemMetadata != null) {
                for (String key : systemMetadata.keySet()) {
                    headers.put(Header.provide(key, systemMetadata.get(key)));
                }
            }
            IPostObjectReply postObjectReply = session.post()
                    .retry(new DefaultRetryStrategy(managerConfig)).header(headers)
                    .container(uriEncode(containerName)).object(uriEncode(objectName))
                    .send();
            if (!postObjectReply.isSuccessful()) {

                // 404 is reported as ObjectNotFound before any logging, so callers can tell a
                // missing object from other failures.
                if (postObjectReply.getStatus() == Status.NOT_FOUND) {
                    throw new ObjectNotFound();
                }

                logger.trace("POST detailed message:"
                        + postObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(postObjectReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Uploads a zero byte object.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @param objectName
     * @throws ServiceException
     */
    public static void putZeroByteObject(final FileTransferManagerConfig managerConfig,
            final ISession session,
            final String containerName,
            final String objectName) throws ServiceException {
        // An empty PUT body replaces whatever object or manifest sits at the name; deleteObject
        // and doMultipartDelete use this to turn a missing or unreadable entry into a plain object
        // that an ordinary DELETE can remove.
        try {
            IPutObjectReply putObjectReply = session.put()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(
                            uriEncode(containerName))
                    .object(uriEncode(objectName))
                    .data("")
                    .send();
            if (!putObjectReply.isSuccessful()) {
                logger.trace("POST detailed message:"
                        + putObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(putObjectReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Checks if an object exists.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @param objectName
     * @return true of the object exists, false otherwise.
     * @throws ServiceException
     */
    public static boolean objectExists(FileTransferManagerConfig managerConfig,
            ISession session,
            String containerName,
            String objectName) throws ServiceException {
        try {
            IHeadObjectReply headObjectReply =
                    session.head()
                            .retry(
                                    new DefaultRetryStrategy(managerConfig))
                            .param(
                                    QueryParam.multipartManifest.provide("get"))
                            .container(uriEncode(containerName))
                            .object(uriEncode(objectName))
                            .send();
            // Three outcomes by status: success is true, 404 is false, and anything else is
            // thrown, so a permission error is never read as absence.
            if (headObjectReply.isSuccessful()) {
                return true;
            } else if (headObjectReply.getStatus().getStatusCode() != Status.NOT_FOUND.getStatusCode()) {
                logger.trace("HEAD detailed message:"
                        + headObjectReply.getContext().buildDetailedMessage());

                throw convertToServiceException(headObjectReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return false;

    }

    /**
     * Checks if an object exists in the specified container listing.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @param objectName
     * @return true of the object exists, false otherwise.
     * @throws ServiceException
     */
    public static boolean objectExistsInContainerList(
            FileTransferManagerConfig managerConfig,
            ISession session,
            String containerName,
            String objectName) throws ServiceException {

        ArrayList<String> objList = new ArrayList<String>();
        try {
            oracle.cloudstorage.api.get.IGetContainerReply getContainerReply = null;

            IGetRequestBuilder.ConnectTimeout ct =
                    session.get()
                            .retry(
                                    new DefaultRetryStrategy(managerConfig));

            oracle.cloudstorage.api.queryparam.Map queryParamMap =
                    new oracle.cloudstorage.api.queryparam.Map();

            // The object name is sent as a listing prefix, so the reply can also contain longer
            // names that start with it.
            queryParamMap.put(QueryParam.prefix.provide(objectName));

            getContainerReply = ct.param(queryParamMap.encode()).
                    container(uriEncode(containerName)).send();

            if (!getContainerReply.isSuccessful()) {
                if (getContainerReply.getStatus() == Status.NOT_FOUND) {
                    throw new ContainerNotFound();
                }
                logger.trace("GET detailed message:"
                        + getContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(getContainerReply);
            }
            objList.addAll(getContainerReply.getObjectIds());

            // Only the first listed name is compared, so the check depends on an exact match being
            // listed ahead of longer names that share the prefix: prefix "a" listing [a, ab] gives
            // true, listing [ab] gives false, an empty listing gives false.
            if (objList.isEmpty() || !objList.get(0).equals(objectName)) {
                return false;
            }
            return true;

        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return false;

    }

    /**
     * Deletes an object.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @param objectName
     * @param validateContainer : If its false it means input container is
     *            validated.
     * @param forceDelete
     * @throws ClientException
     * @throws ServiceException
     */
    public static void deleteObject(final FileTransferManagerConfig managerConfig,
            final ISession session, final String containerName,
            final String objectName, final boolean validateContainer,
            final boolean forceDelete) throws ClientException, ServiceException {
        // validateContainer is false when the caller has already checked the container, as
        // deleteObjects does once for a whole batch, saving one HEAD per object.
        if (validateContainer && !containerExists(managerConfig, session, containerName)) {
            throw new ContainerNotFound();
        }

        Map<String, String> objHeaders = new HashMap<>();
        try {
            // The manifest HEAD returns the stored entry's own headers, including
            // x-static-large-object, which decides below between a manifest delete and a plain
            // delete.
            objHeaders = getObjectHeadersWithMultipartManifest(
                    managerConfig, session, containerName, objectName);
        } catch (ServiceException se) {
            // A 404 from HEAD does not settle absence: without forceDelete the container listing
            // is consulted, and with forceDelete the name is simply overwritten and deleted.
            if (se.getHttpStatusCode() == Status.NOT_FOUND.getStatusCode()) {
                if (forceDelete) {
                    // With forceDelete a zero-byte object is written first, so the later DELETE
                    // always has a target whether or not the name existed.
                    putZeroByteObject(managerConfig, session, containerName, objectName);
                    objHeaders = getObjectHeadersWithMultipartManifest(
                            managerConfig, session, containerName, objectName);
                } else {
                    boolean objectExists = false;
                    try {
                        // The listing separates a true miss, reported as ObjectNotFound, from a
                        // listed entry that HEAD cannot read, which is overwritten with a
                        // zero-byte object before the delete.
                        objectExists = objectExistsInContainerList(
                                managerConfig, session, containerName, objectName);
                        if (!objectExists) {
                            throw new ObjectNotFound();
                        } else {
                            putZeroByteObject(managerConfig, session, containerName, objectName);
                            objHeaders = getObjectHeadersWithMultipartManifest(
                                    managerConfig, session, containerName, objectName);
                        }
                    } catch (ServiceException seObjExists) {
                        // On a 403 from the listing, the 404 exception from the first HEAD is
                        // rethrown instead, since the listing could not settle existence.
                        if (seObjExists.getHttpStatusCode() == Status.FORBIDDEN.getStatusCode()) {
                            // for cases where head returns forbidden but
                            // image exists but we dont have access to
                            // see whether image exists or not. Throwing the
                            // original exception on not_found
                            throw se;
                        }
                        throw seObjExists;
                    }

                }
            }// if SLO manifest is corrupted or manifest is not a
            // proper JSON, then treat it as regular object
            else if (se.getHttpStatusCode() == Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
                // Remove content-encoding header. Delete throws internal
                // server exception if the object is a manifest file and is
                // not a valid JSON.
                final Map<String, String> systemMetadata = new HashMap<>(1);
                // Only this one system header, with an empty value, is posted and no custom
                // metadata is passed, so nothing else about the object changes before the HEAD is
                // repeated.
                systemMetadata.put("Content-Encoding", "");
                doObjectPost(managerConfig, session, containerName, objectName, null,
                    systemMetadata);
                objHeaders = getObjectHeadersWithMultipartManifest(
                    managerConfig,
                    session, containerName,
                        objectName);
            } else {
                // Any other status propagates unchanged.
                throw se;
            }
        }

        String staticLargeObject = null;

        // A null header map and a missing flag both fall through to the plain delete.
        if (objHeaders != null) {
            staticLargeObject = objHeaders.get("x-static-large-object");
        }

        boolean isSlo = false;
        // The flag is compared case-insensitively, so "True" and "true" both select the manifest
        // delete, which also removes the segments.
        if (staticLargeObject != null && staticLargeObject.equalsIgnoreCase("True")) {
            isSlo = true;
        }

        if (isSlo) {
            doMultipartDelete(managerConfig, session, containerName, objectName);
        } else {
            doObjectDelete(managerConfig, session, containerName, objectName);
        }
    }

    /**
     * Deletes multiple objects in the same container.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @param objectNames
     * @param threadPool
     * @param forceDelete
     * @throws ClientException
     * @throws ServiceException
     */
    public static DeleteObjectsResult deleteObjects(final FileTransferManagerConfig managerConfig,
            final ISession session, final String containerName,
        final List<String> objectNames,
            final ExecutorService threadPool,
        final boolean forceDelete)
            throws ClientException, ServiceException {
        // These lists are filled only by waitForDeleteTaskCompletion on the calling thread, so
        // plain ArrayLists suffice; worker tasks never touch them.
        final List<String> deletedObjects =
                new ArrayList<String>();
        final List<DeleteObjectsResult.DeleteObjectError> deleteObjectErrors =
                new ArrayList<DeleteObjectsResult.DeleteObjectError>();
        // The container is checked once up front, and every task then calls deleteObject with
        // validateContainer false.
        if (!containerExists(managerConfig, session, containerName)) {
            throw new ContainerNotFound();
        }

        // Insertion order matters: waitForDeleteTaskCompletion with waitForAll false waits on and
        // removes the oldest submitted task first.
        LinkedHashMap<String, Future<Void>> futures = new LinkedHashMap<String, Future<Void>>();

        for (final String objectName : objectNames) {
            boolean skipMsg = false;
            // Caps in-flight deletes at getMaxDataTransferThreads: with a cap of 4, the fifth name
            // is not submitted until the oldest of the four has finished and been removed from the
            // map.
            while (futures.size() == managerConfig.getMaxDataTransferThreads()) {
                if (!skipMsg) {
                    logger.trace("Waiting for current threads to complete...");
                    skipMsg = true;
                }
                waitForDeleteTaskCompletion(futures, deletedObjects, deleteObjectErrors, false);
            }

            Future<Void> future = threadPool.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Name validation runs inside the task, so an invalid name turns into a
                    // per-object error in the result rather than stopping the submission loop.
                    InputValidationUtils.validateObjectName(objectName);
                    RestApiUtils.deleteObject(managerConfig, session, containerName,
                            objectName, false, forceDelete);
                    return null;
                }
            });

            // Keying by object name means a name repeated in the input replaces the earlier future
            // in the map, so that earlier task is neither waited on nor reported.
            futures.put(objectName, future);
        }

        // Drains every remaining future so the result covers all tasks still running after the
        // last submission.
        waitForDeleteTaskCompletion(
            futures,
            deletedObjects, deleteObjectErrors, true);
        return new DeleteObjectsResult(deletedObjects, deleteObjectErrors);
    }


    /**
     * Each successful future adds its name to deletedObjects. Any cause other than
     * ContainerNotFound becomes a per-object error, wrapped in a ClientException if it is not one,
     * while no cause is recorded in neither list. With waitForAll false, only the oldest entry is
     * waited on.
     */
    private static void waitForDeleteTaskCompletion(
            LinkedHashMap<String, Future<Void>> futures,
            List<String> deletedObjects, List<DeleteObjectsResult.DeleteObjectError> deleteObjectErrors,
            boolean waitForAll) {
        // Entries are removed in the finally block whatever the outcome, so each future is
        // reported at most once across repeated calls.
        for (Iterator<Map.Entry<String, Future<Void>>> entryItr = futures.entrySet()
                .iterator(); entryItr.hasNext();) {
            Map.Entry<String, Future<Void>> entry = entryItr.next();
            try {
                entry.getValue().get();
                deletedObjects.add(entry.getKey());
            } catch (ExecutionException ee) {
                Throwable cause = ee.getCause();
                if (cause == null)
                    continue;
                // ContainerNotFound leaves the whole batch: it propagates out of deleteObjects
                // after the current entry is removed, and entries not yet reached stay unreported.
                if (cause instanceof ContainerNotFound)
                    throw (ContainerNotFound) cause;
                else {
                    deleteObjectErrors.add(new DeleteObjectsResult.DeleteObjectError(entry.getKey(),
                            cause instanceof ClientException ? (ClientException) cause : new ClientException(cause)));
                }
            } catch (InterruptedException e) {
                // Future.get clears the thread's interrupt status when it throws, so the remaining
                // waits in the loop still block normally.
                deleteObjectErrors.add(new DeleteObjectsResult.DeleteObjectError(entry.getKey(),
                        new ClientException(e)));
            } finally {
                entryItr.remove();
                if (!waitForAll)
                    break;
            }
        }
    }

    /**
     * Existence check that throws for every unsuccessful status, including 404; containerExists
     * answers false on 404 instead.
     */
    public static void doContainerHead(FileTransferManagerConfig managerConfig, ISession session,
            String containerName) throws ServiceException {
        try {
            IHeadContainerReply headContainerReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(uriEncode(containerName)).send();
            if (!headContainerReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + headContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headContainerReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Returns false only on 404; every other failed status is converted and thrown.
     */
    public static boolean containerExists(FileTransferManagerConfig managerConfig, ISession session,
            String containerName) throws ServiceException {
        try {
            IHeadContainerReply headContainerReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(uriEncode(containerName)).send();
            if (headContainerReply.isSuccessful()) {
                return true;
            } else if (headContainerReply.getStatus().getStatusCode() != Status.NOT_FOUND
                    .getStatusCode()) {
                logger.trace("HEAD detailed message:"
                        + headContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headContainerReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return false;
    }

    /**
     * Builds one container PUT from optional parts: each header is added only when its value is
     * non-null and non-empty, and the storage-class header only for Archive, so any other class
     * sends no class header.
     */
    public static void putContainer(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, CloudStorageClass cloudStorageClass,
            String ssePolicy, String readAcl, String writeAcl,
        String containerReplicationPolicy,
            Map<String, String> customMetadata, Map<String, String> systemMetadata)
            throws ServiceException {
        IPutContainerReply putContainerReply = null;
        try {
            oracle.cloudstorage.api.header.Map headers =
                    new oracle.cloudstorage.api.header.Map();
            if (cloudStorageClass != null
                    && cloudStorageClass
                            .equals(CloudStorageClass.Archive)) {
                headers.put(
                        Header.provide(
                                "X-Storage-Class",
                                "Archive"));
            }
            if (ssePolicy != null && !ssePolicy.isEmpty()) {
                headers.put(
                        "X-Server-Side-Encryption",
                        ssePolicy);
            }

            if (readAcl != null && !readAcl.isEmpty()) {
                headers.put(Header.provide("X-Container-Read", readAcl));
            }

            if (writeAcl != null && !writeAcl.isEmpty()) {
                headers.put(Header.provide("X-Container-Write", writeAcl));
            }

            if (customMetadata != null && !customMetadata.isEmpty()) {
                Map<String, String> normCustomMetadata =
                        MetadataUtils.normalizedKeyCustomMetadata(customMetadata,
                            "x-container-meta-");
                // Custom values are URI-encoded here, and Header.container receives each key
                // without its x-container-meta- prefix.
                for (String key : normCustomMetadata.keySet()) {
                    // always encode the values
                    headers.put(Header.container(
                            StringUtils.trimMetadataKeyPrefix(
                                    key), uriEncode(normCustomMetadata.get(key))));
                }
            }

            // System keys are normalized here, so callers may pass them with or without their
            // expected prefix.
            if (systemMetadata != null && !systemMetadata.isEmpty()) {
                // check system metadata keys and prefix system metadata if its
                // missing
                Map<String, String> normSystemMetadata = MetadataUtils
                        .normalizedKeySystemMetadata(systemMetadata);
                for (String key : normSystemMetadata.keySet()) {
                    headers.put(Header.provide(key, normSystemMetadata.get(key)));
                }
            }
            // A replication policy switches to a PUT with the repPolicy query parameter and the
            // policy JSON as an application/json body; without one the PUT carries headers only.
            if (containerReplicationPolicy != null && !containerReplicationPolicy.isEmpty()) {
                headers.put(Header.contentType.provide("application/json"));

                // Both container PUT variants use PutRetryStrategy, whereas reads and posts in
                // this class use DefaultRetryStrategy.
                putContainerReply = session.put()
                        .retry(new PutRetryStrategy(managerConfig))
                        .header(headers)
                        .param(
                                QueryParam.repPolicy.provide((String) null))
                        .container(uriEncode(containerName))
                        .data(containerReplicationPolicy)
                        .send();

            } else {
                putContainerReply = session.put()
                        .retry(new PutRetryStrategy(managerConfig))
                        .header(headers)
                        .container(uriEncode(containerName))
                        .send();
            }
            if (!putContainerReply.isSuccessful()) {
                logger.trace("PUT container detailed message:"
                        + putContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(putContainerReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Refuses to overwrite: an existing container raises ServiceException before any PUT, and ACLs
     * are always left unset. The closing HEAD returns the container as the service reports it.
     */
    public static CloudContainer createContainer(FileTransferManagerConfig managerConfig,
            ISession session, String containerName,
            CloudStorageClass cloudStorageClass, String ssePolicy,
        String containerReplicationPolicy, Map<String, String> customMetadata,
        Map<String, String> systemMetadata) throws ServiceException {
        if (containerExists(managerConfig, session, containerName)) {
            logger.trace("Following container already exists: " + containerName);
            throw new ServiceException("Following container already exists: " + containerName);
        }

        putContainer(managerConfig, session, containerName, cloudStorageClass, ssePolicy, null,
            null, containerReplicationPolicy, customMetadata,
                systemMetadata);
        return getContainer(managerConfig, session, containerName);
    }

    /**
     * Creates a segments container mirroring the manifest container's storage class and ACLs. Only
     * BASE_ENCRYPTION, compared case-insensitively, is carried over as SSE policy; any other
     * policy leaves the header out. No replication policy or metadata is set.
     */
    public static CloudContainer createSegmentsContainer(FileTransferManagerConfig managerConfig,
            ISession session,
            String segmentsContainerName, CloudContainer manifestContainer) throws ServiceException {
        String ssePolicy = manifestContainer.getServerSideEncryptionPolicy();
        // CloudStorageClass.valueOf needs the manifest container's storage class text to match a
        // constant name exactly, e.g. "Archive".
        putContainer(
                managerConfig,
                session,
                segmentsContainerName,
                CloudStorageClass.valueOf(manifestContainer.getStorageClass()),
                (ssePolicy != null && ssePolicy
                        .equalsIgnoreCase("BASE_ENCRYPTION")) ? "BASE_ENCRYPTION" : null,
                        manifestContainer.getMetadata().getReadAcl(),
                        manifestContainer.getMetadata().getWriteAcl(), null, null, null);
        return getContainer(managerConfig, session, segmentsContainerName);
    }

    public static void validateSegmentsContainer(CloudContainer segmentsContainer,
        final CloudContainer manifestContainer)
            throws ContainerSSEPolicyMismatch, ContainerStorageClassValidationFailed {
        // With either container null there is nothing to compare, so validation passes.
        if (segmentsContainer == null || manifestContainer == null) {
            return;
        }

        String segmentsContainerName = segmentsContainer.getName();
        String objectContainerName = manifestContainer.getName();
        // make sure that the segments' container has the manifest container's storage class
        CloudStorageClass segmentsContainerStorageClass = CloudStorageClass
                .valueOf(segmentsContainer.getStorageClass());
        CloudStorageClass manifestContainerStorageClass = CloudStorageClass
                .valueOf(manifestContainer.getStorageClass());
        // Storage class is compared before SSE policy, so a container that differs in both reports
        // ContainerStorageClassValidationFailed.
        if (!segmentsContainerStorageClass.equals(manifestContainerStorageClass)) {
            logger.error("container ["
                    + segmentsContainerName
                    + "] is not compatible with segments' container Storage Class: "
                    + segmentsContainerStorageClass.toString());
            throw new ContainerStorageClassValidationFailed(segmentsContainerName);
        }

        // make sure that segment container has the same sse policy as the new
        // object
        // If the container's SSE policy is null, use NONE for the policy,
        // otherwise
        // we will get NPE if getServerSideEncryptionPolicy is null and it will
        // prevent
        // comparing NONE and null
        String segmentsContainerSSEPolicy = (segmentsContainer
                .getServerSideEncryptionPolicy() == null) ? "NONE"
                                : segmentsContainer.getServerSideEncryptionPolicy();
                // If the container's SSE policy is null, use NONE for the policy
                String objectContainerSSEPolicy = (manifestContainer
                        .getServerSideEncryptionPolicy() == null) ? "NONE"
                                        : manifestContainer
                                                .getServerSideEncryptionPolicy();
                // The comparison is exact and case-sensitive: a null policy against "NONE" passes,
                // while "NONE" against "BASE_ENCRYPTION" throws ContainerSSEPolicyMismatch.
                if (!segmentsContainerSSEPolicy.equals(objectContainerSSEPolicy)) {
                    logger.error("The object's container "
                            + objectContainerName
                            + "[SSE policy: "
                            + objectContainerSSEPolicy
                            + "] "
                            + " and the segments' container "
                            + segmentsContainerName
                            + "[SSE policy: "
                            + segmentsContainerSSEPolicy
                            + "] "
                            + " have different SSE policies.");
                    throw new ContainerSSEPolicyMismatch();
                }
    }

    /**
     * HEADs the container and maps its headers through the private overload; every failure,
     * including 404, is thrown as ServiceException, which copyObject relies on to detect a missing
     * container by status code.
     */
    public static CloudContainer getContainer(FileTransferManagerConfig managerConfig,
            ISession session, String containerName) throws ServiceException {
        try {
            IHeadContainerReply headContainerReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(uriEncode(containerName)).send();
            if (!headContainerReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + headContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headContainerReply);
            }
            return getContainer(containerName, headContainerReply);
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return null;
    }

    /**
     * Normalizes custom keys to x-container-meta- and sends only the supplied keys; unlike
     * updateObjectMetadata, stored container metadata is not read or merged.
     */
    public static void updateContainerMetadata(FileTransferManagerConfig managerConfig,
            ISession session, String containerName,
            Map<String, String> customMetadata, Map<String, String> systemMetadata) {
        doContainerPost(managerConfig, session, containerName, MetadataUtils
                .normalizedKeyCustomMetadata(customMetadata,
                    "x-container-meta-"),
                MetadataUtils.normalizedKeySystemMetadata(systemMetadata));
    }

    /**
     * Custom values are URI-encoded and their prefixes trimmed for Header.container, system values
     * sent verbatim; a 404 becomes ContainerNotFound.
     */
    public static void doContainerPost(FileTransferManagerConfig managerConfig, ISession session,
            String containerName,
            Map<String, String> customMetadata, Map<String, String> systemMetadata)
            throws ServiceException {
        try {
            oracle.cloudstorage.api.header.Map headers = new oracle.cloudstorage.api.header.Map();
            if (customMetadata != null) {
                for (String key : customMetadata.keySet()) {
                    // always encode the values
                    headers.put(Header.container(
                            StringUtils.trimMetadataKeyPrefix(
                                    key), uriEncode(customMetadata.get(key))));
                }
            }
            if (systemMetadata != null) {
                for (String key : systemMetadata.keySet()) {
                    headers.put(Header.provide(key, systemMetadata.get(key)));
                }
            }
            IPostContainerReply postContainerReply = session.post()
                    .retry(new DefaultRetryStrategy(managerConfig)).header(headers)
                    .container(uriEncode(containerName)).send();
            if (!postContainerReply.isSuccessful()) {

                if (postContainerReply.getStatus() == Status.NOT_FOUND) {
                    throw new ContainerNotFound();
                }

                logger.trace("POST detailed message:"
                        + postContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(postContainerReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Convenience form for unencoded names; both are encoded before the HEAD.
     */
    public static CloudObject getObject(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, String objectName) throws ServiceException {
        return getObject(managerConfig, session, containerName, objectName, false, false);
    }

    /**
     * The two flags let callers pass names that are already percent-encoded so uriEncode is not
     * applied twice; with a flag false, "a%20b" would be sent as "a%2520b".
     */
    public static CloudObject getObject(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, String objectName, boolean isContainerNameEncoded,
            boolean isObjectNameEncdoed)
            throws ServiceException {
        try {
            IHeadObjectReply headObjectReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(isContainerNameEncoded ? containerName : uriEncode(containerName))
                    .object(isObjectNameEncdoed ? objectName : uriEncode(objectName)).send();
            if (!headObjectReply.isSuccessful()) {

                if (headObjectReply.getStatus() == Status.NOT_FOUND) {
                    throw new ObjectNotFound();
                }

                logger.trace("HEAD detailed message:"
                        + headObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headObjectReply);
            }
            // The reply headers are copied into a java.util.HashMap for the private getObject
            // overload that builds the model.
            oracle.cloudstorage.api.header.Map headerMap = headObjectReply.getHeaders();
            Map<String, String> objectHeaders = new HashMap<String, String>();
            objectHeaders.putAll(headerMap);
            return getObject(containerName, objectName, objectHeaders);
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return null;
    }

    /**
     * Deletes a container, but throws a {@link ContainerNotEmpty} exception if
     * the container is not empty.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @throws ContainerNotFound
     * @throws ServiceException
     */
    public static void deleteContainer(FileTransferManagerConfig managerConfig, ISession session,
            String containerName) throws ContainerNotFound, ServiceException {
        // Maps 404 to ContainerNotFound and 409 to ContainerNotEmpty; forceDeleteContainer catches
        // the latter to start emptying the container.
        try {
            IDeleteContainerReply deleteContainerReply = session.delete()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(uriEncode(containerName)).send();
            if (!deleteContainerReply.isSuccessful()) {

                if (deleteContainerReply.getStatus() == Status.NOT_FOUND) {
                    throw new ContainerNotFound();
                }

                if (deleteContainerReply.getStatus() == Status.CONFLICT) {
                    throw new ContainerNotEmpty();
                }

                logger.trace("DELETE detailed message:"
                        + deleteContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(deleteContainerReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Deletes the container at once if it is empty; otherwise it repeatedly lists, deletes the
     * listed objects in parallel and re-lists until the listing is empty, then deletes the
     * container again.
     */
    public static void forceDeleteContainer(final FileTransferManagerConfig managerConfig,
            final ISession session, final String containerName,
            final ExecutorService threadPool) throws ClientException, ServiceException {
        try {
            deleteContainer(managerConfig, session, containerName);
        } catch (ContainerNotFound cnf) {
            // Rethrown unchanged so a missing container never starts an emptying pass.
            throw cnf;
        } catch (ContainerNotEmpty cne) {
            // Only the ContainerNotEmpty path does any work. Each listing returns at most
            // MAX_OBJECTS_LISTED names, and the loop below repeats until a listing comes back
            // empty.
            // creating ListObjectsRequestconfig object which Is used in various places in below code
            ListObjectsRequestConfig reqConfig = new ListObjectsRequestConfig();
            reqConfig.setLimit(RestApiUtils.MAX_OBJECTS_LISTED);
            List<String> objectNames = listObjects(managerConfig, session, containerName, reqConfig);

            // checking after sleep if object is listed or not.
            int retries = 10;
            // If the service reports the container non-empty but the listing is empty, listing is
            // retried up to 10 times, 20 seconds apart, i.e. up to 200 seconds, before falling
            // through to the final delete.
            while (objectNames.isEmpty() && retries > 0) {
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    throw new ClientException(e);
                }
                objectNames = listObjects(managerConfig, session, containerName, reqConfig);
                retries--;
            }

            while (!objectNames.isEmpty()) {
                // Each pass deletes the current listing with forceDelete true, so names that
                // cannot be HEADed are overwritten with zero-byte objects and removed rather than
                // reported missing.
                DeleteObjectsResult deleteResult = deleteObjects(managerConfig, session,
                        containerName, objectNames, threadPool, true);
                // If any error occurs during deletion, abort with the errors.
                if (!deleteResult.getDeleteObjectErrors().isEmpty()) {
                    // Any per-object error ends the job; objects already deleted stay deleted and
                    // the container remains.
                    throw new ForceDeleteContainerException(deleteResult.getDeleteObjectErrors());
                }

                // adding sleep before listing it again as deleted item might still server list it.
                while (!deleteResult.getObjectsDeleted().isEmpty()) {
                    // The listing is repeated while any just-deleted name still shows up, sleeping
                    // 20 seconds each time; the last listing then becomes objectNames for the next
                    // outer pass, which is how names beyond the first page of MAX_OBJECTS_LISTED
                    // are reached.
                    objectNames = listObjects(managerConfig, session, containerName, reqConfig);
                    boolean foundDeletedObj = false;
                    for (String deleteObj : deleteResult.getObjectsDeleted()) {
                        if (objectNames.contains(deleteObj)) {
                            foundDeletedObj = true;
                            try {
                                Thread.sleep(20000);
                            } catch (InterruptedException e) {
                                throw new ClientException(e);
                            }
                            break;
                        }
                    }
                    if (!foundDeletedObj) {
                        break;
                    }
                }
            }
            // Final delete once the listing is empty; it can still fail with ContainerNotEmpty if
            // objects appear in the meantime.
            deleteContainer(managerConfig, session, containerName);
        }
    }

    /**
     * Maps a container HEAD to CloudContainer. Bytes-used and object-count are parsed without null
     * checks, so those headers must be present; the quota headers are optional.
     */
    private static CloudContainer getContainer(String containerName,
            IHeadContainerReply headContainerReply) {
        CloudContainer cloudContainer = new CloudContainer();
        oracle.cloudstorage.api.header.Map headerMap = headContainerReply.getHeaders();
        cloudContainer.setName(containerName);
        cloudContainer.setLastModifiedDate(getDateFromHeaderValue(headerMap
                .get("x-last-modified-timestamp")));
        cloudContainer.setCreationDate(getDateFromHeaderValue(headerMap
                .get("x-timestamp")));
        cloudContainer.setStorageClass(headerMap
                .get(ApiMetadataKey.X_STORAGE_CLASS.key()));
        // Looked up under its lower-case form, matching the other literal header names used with
        // this map.
        cloudContainer.setServerSideEncryptionPolicy(
                headerMap.get("X-Server-Side-Encryption".toLowerCase(Locale.US)));
        cloudContainer.setBytesUsed(Long.parseLong(headerMap
                .get("x-container-bytes-used")));
        cloudContainer.setObjectCount(Long.parseLong(headerMap
                .get("x-container-object-count")));

        ContainerMetadata metadata = cloudContainer.getMetadata();
        if ((headerMap.get(Header.containerQuotaBytes)) != null)
            metadata.setQuotaBytes(Long.parseLong(headerMap
                    .get(Header.containerQuotaBytes)));

        if ((headerMap.get(Header.containerQuotaCount)) != null)
            metadata.setQuotaCount(Long.parseLong(headerMap
                    .get(Header.containerQuotaCount)));
        metadata.setReadAcl(headerMap.get("x-container-read"));
        metadata.setWriteAcl(headerMap.get("x-container-write"));
        metadata.setCustomMetadata(getContainerCustomMetadata(headContainerReply
                .getHeaders()));

        // System metadata is every header outside x-container-meta-, tested case-insensitively,
        // and not in TRANS_STD_HEADERS, so counts, timestamps, ACLs and storage class also land
        // there.
        for (String mapKey : headerMap.keySet()) {
            if (!mapKey.toLowerCase().startsWith(
                    "x-container-meta-")
                    && !TRANS_STD_HEADERS.contains(mapKey)) {
                metadata.getSystemMetadata()
                        .put(mapKey, headerMap.get(mapKey));
            }
        }
        return cloudContainer;
    }

    /**
     * content-length is parsed without a null check, so it must be present. Each header lands in
     * exactly one bucket: x-object-meta- keys, tested case-insensitively, in custom metadata, and
     * the remaining non-transaction headers in system metadata.
     */
    private static CloudObject getObject(String container, String objectName,
            final Map<String, String> objectHeaders) {
        CloudObject cloudObject = new CloudObject();
        cloudObject.setName(objectName);
        cloudObject.setContainer(container);
        cloudObject.setLastModifiedDate(getDateFromHeaderValue(
                objectHeaders.get("x-last-modified-timestamp")));
        cloudObject.setCreationDate(getDateFromHeaderValue(
                objectHeaders.get("x-timestamp")));
        cloudObject.setContentLength(Long.parseLong(
                objectHeaders.get("content-length")));
        cloudObject.setETag(objectHeaders.get("etag"));
        cloudObject.setContentType(objectHeaders.get("content-type"));
        cloudObject.setManifest(objectHeaders.get("x-object-manifest"));

        ObjectMetadata metadata = cloudObject.getObjectMetadata();
        // Matching key.
        for (String mapKey : objectHeaders.keySet()) {
            if (mapKey.toLowerCase().startsWith("x-object-meta-")) {
                metadata.getCustomMetadata().put(mapKey,
                        objectHeaders.get(mapKey));
            } else if (!TRANS_STD_HEADERS.contains(mapKey)) {
                metadata.getSystemMetadata().put(mapKey,
                        objectHeaders.get(mapKey));
            }
        }
        // isSLO is set only for a case-insensitive "True"; any other value or a missing header
        // leaves the default.
        if (objectHeaders.get("x-static-large-object") != null
                && objectHeaders.get("x-static-large-object")
                        .equalsIgnoreCase("True")) {
            cloudObject.setSLO(true);
        }

        return cloudObject;
    }

    /**
     * Unlike the system-metadata filter above, this prefix test is case-sensitive.
     */
    private static Map<String, String> getContainerCustomMetadata(
            Map<String, String> metadata) {
        Map<String, String> customMetadata = new HashMap<String, String>();
        String containerPrefix = "x-container-meta-";
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(containerPrefix)) {
                customMetadata.put(key, entry.getValue());
            }
        }
        return customMetadata;
    }

    /**
     * Archive status comes from the storage-class header compared case-insensitively, and a
     * missing header counts as not archive. Any failed HEAD, including 404, is thrown, which
     * restoreObject and getObjectRestoreJob map to ContainerNotFound.
     */
    public static boolean isArchiveContainer(FileTransferManagerConfig managerConfig,
            ISession session, String containerName) throws ServiceException {
        try {
            IHeadContainerReply headContainerReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(uriEncode(containerName)).send();

            if (!headContainerReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + headContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headContainerReply);
            }

            if (!"Archive".equalsIgnoreCase(
                    headContainerReply.getHeader(ApiMetadataKey.X_STORAGE_CLASS.key()))) {
                return false;
            }

            return true;

        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }

        return false;
    }

    public static List<String> listContainers(FileTransferManagerConfig managerConfig,
            ISession session) throws ServiceException {
        ArrayList<String> containerList = new ArrayList<String>();
        try {
            // This listing is sent without a retry strategy or query parameters and returns the
            // single page the service gives back.
            IGetAccountReply getAccountReply = session.get().send();
            if (!getAccountReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + getAccountReply.getContext().buildDetailedMessage());
                throw convertToServiceException(getAccountReply);
            }
            containerList.addAll(getAccountReply.getContainerIds());
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return containerList;
    }

    /**
     * A null config delegates to the unparameterized listing; otherwise only set values become
     * query parameters, meaning non-empty strings and a positive limit.
     */
    public static List<String> listContainers(FileTransferManagerConfig managerConfig,
            ISession session,
            ListContainersRequestConfig listContainersRequestConfig) throws ServiceException {
        ArrayList<String> containerList = new ArrayList<String>();

        // if listContainersRequestConfig object is null then lists all containers
        if (listContainersRequestConfig == null) {
            return listContainers(managerConfig, session);
        }

        try {
            oracle.cloudstorage.api.get.IGetAccountReply getAccountReply = null;

            IGetRequestBuilder.ConnectTimeout ct =
                    session.get()
                            .retry(
                                    new DefaultRetryStrategy(managerConfig));

            oracle.cloudstorage.api.queryparam.Map queryParamMap =
                    new oracle.cloudstorage.api.queryparam.Map();

            if (listContainersRequestConfig.getPrefix() != null
                    && !listContainersRequestConfig.getPrefix().isEmpty()) {
                queryParamMap.put(QueryParam.prefix.provide(listContainersRequestConfig
                        .getPrefix()));
            }
            if (listContainersRequestConfig.getMarker() != null
                    && !listContainersRequestConfig.getMarker().isEmpty()) {
                queryParamMap.put(QueryParam.marker
                        .provide(listContainersRequestConfig.getMarker()));
            }
            if (listContainersRequestConfig.getLimit() > 0) {
                queryParamMap.put(QueryParam.limit.provide(listContainersRequestConfig
                        .getLimit() + ""));
            }
            if (listContainersRequestConfig.getEndMarker() != null
                    && !listContainersRequestConfig.getEndMarker().isEmpty()) {
                queryParamMap.put(QueryParam.endMarker.provide(listContainersRequestConfig
                        .getEndMarker()));
            }
            if (listContainersRequestConfig.getDelimiter() != null
                    && !listContainersRequestConfig.getDelimiter().isEmpty()) {
                queryParamMap.put(QueryParam.delimiter.provide(listContainersRequestConfig
                        .getDelimiter()));
            }
            // With no parameters the request is sent without any param call.
            if (!queryParamMap.isEmpty()) {
                getAccountReply =
                        ct.param(queryParamMap.encode())
                                .send();
            } else {
                getAccountReply =
                        ct.send();
            }

            if (!getAccountReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + getAccountReply.getContext().buildDetailedMessage());
                throw convertToServiceException(getAccountReply);
            }
            containerList.addAll(getAccountReply.getContainerIds());
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }

        return containerList;
    }

    /**
     * Returns one page of object names; callers page themselves through the marker or use
     * getObjects. A null config lists with no parameters, and 404 becomes ContainerNotFound.
     */
    public static List<String> listObjects(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, ListObjectsRequestConfig listObjectsRequestConfig)
            throws ServiceException {
        ArrayList<String> objList = new ArrayList<String>();
        try {
            oracle.cloudstorage.api.get.IGetContainerReply getContainerReply = null;

            IGetRequestBuilder.ConnectTimeout ct =
                    session.get()
                            .retry(
                                    new DefaultRetryStrategy(managerConfig));

            oracle.cloudstorage.api.queryparam.Map queryParamMap =
                    new oracle.cloudstorage.api.queryparam.Map();

            if (listObjectsRequestConfig != null) {
                if (listObjectsRequestConfig.getPrefix() != null
                        && !listObjectsRequestConfig.getPrefix().isEmpty()) {
                    queryParamMap.put(QueryParam.prefix.provide(listObjectsRequestConfig
                            .getPrefix()));
                }
                if (listObjectsRequestConfig.getMarker() != null
                        && !listObjectsRequestConfig.getMarker().isEmpty()) {
                    queryParamMap.put(QueryParam.marker
                            .provide(listObjectsRequestConfig.getMarker()));
                }
                if (listObjectsRequestConfig.getLimit() > 0) {
                    queryParamMap.put(QueryParam.limit.provide(listObjectsRequestConfig.getLimit()
                            + ""));
                }
                if (listObjectsRequestConfig.getEndMarker() != null
                        && !listObjectsRequestConfig.getEndMarker().isEmpty()) {
                    queryParamMap.put(QueryParam.endMarker.provide(listObjectsRequestConfig
                            .getEndMarker()));
                }
                if (listObjectsRequestConfig.getDelimiter() != null
                        && !listObjectsRequestConfig.getDelimiter().isEmpty()) {
                    queryParamMap.put(QueryParam.delimiter.provide(listObjectsRequestConfig
                            .getDelimiter()));
                }
                if (listObjectsRequestConfig.getPath() != null
                        && !listObjectsRequestConfig.getPath().isEmpty()) {
                    queryParamMap.put(QueryParam.path.provide(listObjectsRequestConfig.getPath()));
                }
            }

            if (!queryParamMap.isEmpty()) {
                getContainerReply =
                        ct.param(queryParamMap.encode())
                                .container(uriEncode(containerName)).send();
            } else {
                getContainerReply =
                        ct.container(uriEncode(containerName)).send();
            }

            if (!getContainerReply.isSuccessful()) {
                if (getContainerReply.getStatus() == Status.NOT_FOUND) {
                    throw new ContainerNotFound();
                }
                logger.trace("HEAD detailed message:"
                        + getContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(getContainerReply);
            }

            objList.addAll(getContainerReply.getObjectIds());

        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }

        return objList;
    }

    public static List<String> listDloSegments(FileTransferManagerConfig managerConfig, ISession session,
            String manifest, String marker, int limit) throws ServiceException {

        // The manifest value has the form container/prefix, already encoded, and is split at the
        // first '/': "segs/obj/part" gives container "segs" and prefix "obj/part"; a value with no
        // '/' makes substring(0, -1) throw StringIndexOutOfBoundsException.
        String encodedContainerName = manifest.substring(0, manifest.indexOf('/'));
        String encodedPrefix = manifest.substring(manifest.indexOf('/') + 1);

        ArrayList<String> objList = new ArrayList<String>();
        try {
            oracle.cloudstorage.api.get.IGetContainerReply getContainerReply = null;

            IGetRequestBuilder.ConnectTimeout ct =
                    session.get()
                            .retry(
                                    new DefaultRetryStrategy(managerConfig));

            oracle.cloudstorage.api.queryparam.Map queryParamMap =
                    new oracle.cloudstorage.api.queryparam.Map();

            if (marker != null && !marker.isEmpty()) {
                queryParamMap.put(QueryParam.marker
                        .provide(marker));
            }

            if (limit > 0) {
                queryParamMap.put(QueryParam.limit.provide(limit + ""));
            }

            // The prefix is always sent in its own param call; marker and limit join it only when
            // given, and neither name part is encoded again.
            if (!queryParamMap.isEmpty()) {
                getContainerReply =
                        ct.param(queryParamMap.encode())
                                .param(QueryParam.prefix.provide(encodedPrefix))
                                .container(encodedContainerName).send();

            } else {
                getContainerReply =
                        ct.param(QueryParam.prefix.provide(encodedPrefix))
                                .container(encodedContainerName).send();
            }

            if (!getContainerReply.isSuccessful()) {
                if (getContainerReply.getStatus() == Status.NOT_FOUND) {
                    throw new ContainerNotFound();
                }
                logger.trace("HEAD detailed message:"
                        + getContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(getContainerReply);
            }

            objList.addAll(getContainerReply.getObjectIds());

        }
        catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }

        return objList;
    }

    /**
     * Collects every object name, optionally under a prefix, by paging with the marker until a
     * short or empty page; with pages of 10000, 10000 and 5000 names this makes three requests and
     * returns 25000 names.
     */
    public static List<String> getObjects(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, String objectPrefix) throws ServiceException {
        IGetContainerReply getContainerReply = null;
        List<String> objIds = new ArrayList<>();
        try {
            // The marker starts empty so the first request omits it.
            String marker = "";
            IGetRequestBuilder.ConnectTimeout ct = null;
            while (true) {
                IGetRequestBuilder.QueryParam qp = null;
                // A fresh builder is taken for every page, so parameters from the previous page
                // are not carried over.
                ct = session.get()
                        .retry(new DefaultRetryStrategy(managerConfig));

                if (objectPrefix != null && !objectPrefix.isEmpty()) {
                    qp = ct.param(QueryParam.prefix.provide(uriEncode(objectPrefix)));
                }

                if (!marker.isEmpty()) {
                    qp = ct.param(QueryParam.marker.provide(uriEncode(marker)));
                }

                if (qp != null) {
                    getContainerReply =
                            qp.container(uriEncode(containerName)).send();
                } else {
                    getContainerReply = ct.container(uriEncode(containerName)).send();
                }

                if (!getContainerReply.isSuccessful()) {
                    logger.trace("HEAD detailed message:"
                            + getContainerReply.getContext().buildDetailedMessage());
                    throw convertToServiceException(getContainerReply);
                }
                Set<String> objIdSet = getContainerReply.getObjectIds();
                if (objIdSet == null || objIdSet.isEmpty())
                    break;

                // A page shorter than MAX_OBJECTS_LISTED is taken as the final page and ends the
                // loop without another request.
                if (objIdSet.size() < MAX_OBJECTS_LISTED) {
                    objIds.addAll(objIdSet);
                    break;
                }

                List<String> itrObjIds = new ArrayList<>(objIdSet);
                if (!itrObjIds.isEmpty()) {
                    // The last name of a full page becomes the marker for the next request, and
                    // its names are added before continuing.
                    String newMarker = itrObjIds.get(itrObjIds.size() - 1);
                    if (uriEncode(newMarker).equals(marker))
                        break;
                    marker = newMarker;
                    objIds.addAll(itrObjIds);
                }
            } // while
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return objIds;
    }

    /**
     * Plain HEAD, so for an SLO these are the headers of the assembled object; every failure,
     * including 404, is thrown as ServiceException, unlike getObject which maps 404 to
     * ObjectNotFound.
     */
    public static Map<String, String> getObjectHeaders(FileTransferManagerConfig managerConfig,
            ISession session, String containerName, String objectName) throws ServiceException {
        Map<String, String> retHeaders = null;
        try {
            IHeadObjectReply headObjectReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(uriEncode(containerName))
                    .object(uriEncode(objectName))
                    .send();
            if (!headObjectReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + headObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headObjectReply);
            }
            retHeaders = headObjectReply.getHeaders();
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return retHeaders;
    }

    /**
     * Adds multipart-manifest=get so the HEAD describes the stored manifest itself, whose headers
     * include x-static-large-object; deleteObject, copyObject and getObjectRestoreJob depend on
     * that.
     */
    public static Map<String, String> getObjectHeadersWithMultipartManifest(
            FileTransferManagerConfig managerConfig, ISession session, String containerName,
            String objectName) throws ServiceException {
        Map<String, String> retHeaders = null;
        try {
            IHeadObjectReply headObjectReply = session.head()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .param(
                            QueryParam.multipartManifest.provide("get"))
                    .container(uriEncode(containerName))
                    .object(uriEncode(objectName))
                    .send();
            if (!headObjectReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + headObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(headObjectReply);
            }
            retHeaders = headObjectReply.getHeaders();
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return retHeaders;
    }

    public static ObjectRestoreJob restoreObject(FileTransferManagerConfig managerConfig,
            ISession session, final ExecutorService threadPool, final String containerName,
            final String objectName) throws ClientException, ServiceException {

        // Starts an archive restore and reports its state. An object whose restore job lists
        // segments is treated as an SLO manifest: until the manifest's own restore completes the
        // job is reported as in progress, and afterwards a restore is started for every segment
        // and progress is aggregated over their jobs.
        final ObjectRestoreJob objectRestoreJob = new ObjectRestoreJob();
        objectRestoreJob.setContainerName(containerName);
        objectRestoreJob.setObjectName(objectName);

        try {
            if (!isArchiveContainer(managerConfig, session, containerName)) {
                throw new NotAnArchiveContainer();
            }
        } catch (ServiceException se) {
            // A 404 from the container HEAD becomes ContainerNotFound, and a non-archive container
            // becomes NotAnArchiveContainer.
            if (se.getHttpStatusCode() == Status.NOT_FOUND.getStatusCode()) {
                throw new ContainerNotFound();
            }
            throw se;
        }

        String jobId = null;
        try {
            jobId = startRestore(managerConfig, session, containerName, objectName);
        } catch (ServiceException se) {
            // Here a 404 refers to the object, since the container was just confirmed.
            if (se.getHttpStatusCode() == Status.NOT_FOUND.getStatusCode()) {
                throw new ObjectNotFound();
            }
            throw se;
        }

        RestoreJob restoreJob = getRestoreJob(managerConfig, session, containerName,
                jobId);

        // totalSegments above zero marks an SLO manifest; a plain object reports none and its job
        // is copied as is.
        if (restoreJob.getRestoreJobDetails().getTotalSegments() > 0) {
            if (!restoreJob.isCompleted()) {
                updateSLOManifestRestoreJobInProgress(objectRestoreJob, restoreJob);
            } else {
                try {
                    List<SLOSegmentManifest> segmentManifestList = RestApiUtils
                            .getSLOSegmentManifest(
                                    managerConfig,
                                    session, threadPool, containerName, objectName, null, false);

                    // Every call on a restored manifest starts fresh segment restores, so
                    // repeating restoreObject sends new restore requests for all segments.
                    RestoreJob segmentsRestoreJob = getSLOSegementsRestoreJob(managerConfig, session,
                            startSLOSegementsRestore(
                                    managerConfig, session,
                                    segmentManifestList));
                    updateObjectRestoreJobForSegmentsRestore(objectRestoreJob,
                            segmentsRestoreJob, restoreJob);

                } catch (IOException e) {
                    logger.error("IOException caught while retrieving manifest file for SLO "
                            + containerName + "/" + objectName + ". " + e.getMessage());
                    throw new ClientException("IOException caught while retrieving manifest file for SLO "
                            + containerName + "/" + objectName, e);
                }
            }
        } else {
            updateObjectRestoreJob(objectRestoreJob, restoreJob);
        }

        return objectRestoreJob;
    }

    /**
     * Copies the job fields one to one; archiveRestoreStatus is not set on this path.
     */
    private static void updateObjectRestoreJob(ObjectRestoreJob objectRestoreJob,
            RestoreJob restoreJob) {

        objectRestoreJob.setCompleted(restoreJob.isCompleted());
        objectRestoreJob.setCompletedPercentage(restoreJob.getCompletedPercentage());
        objectRestoreJob.setEndTime(restoreJob.getEndTime());
        objectRestoreJob.setJobId(restoreJob.getJobId());
        objectRestoreJob.setJobStatus(restoreJob.getJobStatus());
        objectRestoreJob.setObjectEtag(restoreJob.getRestoreJobDetails().getObjectEtag());
        objectRestoreJob.setObjectExpiration(restoreJob.getRestoreJobDetails().getObjectExpiration());
        objectRestoreJob.setRestoredSegments(restoreJob.getRestoreJobDetails().getRestoredSegments());
        objectRestoreJob.setStartTime(restoreJob.getStartTime());
        objectRestoreJob.setTotalSegments(restoreJob.getRestoreJobDetails().getTotalSegments());
    }

    /**
     * While only the manifest is being restored, progress is fixed at 1% with zero restored
     * segments, and totalSegments comes from the manifest job.
     */
    private static void updateSLOManifestRestoreJobInProgress(
            ObjectRestoreJob objectRestoreJob, RestoreJob restoreJob) {
        objectRestoreJob.setCompleted(false);
        objectRestoreJob.setCompletedPercentage(1);
        objectRestoreJob.setJobId(restoreJob.getJobId());
        objectRestoreJob.setJobStatus(restoreJob.getJobStatus());
        objectRestoreJob.setObjectEtag(restoreJob.getRestoreJobDetails().getObjectEtag());
        objectRestoreJob.setObjectExpiration(restoreJob.getRestoreJobDetails().getObjectExpiration());
        objectRestoreJob.setRestoredSegments(0);
        objectRestoreJob.setStartTime(restoreJob.getStartTime());
        objectRestoreJob.setTotalSegments(restoreJob.getRestoreJobDetails().getTotalSegments());
    }

    /**
     * Identity and timing fields (job id, etag, expiration, start time) come from the manifest
     * job, progress fields from the aggregated segments job.
     */
    private static void updateObjectRestoreJobForSegmentsRestore(ObjectRestoreJob objectRestoreJob,
            RestoreJob segmentsRestoreJob, RestoreJob manifestRestoreJob) {
        objectRestoreJob.setCompleted(segmentsRestoreJob.isCompleted());
        objectRestoreJob.setCompletedPercentage(segmentsRestoreJob.getCompletedPercentage());
        objectRestoreJob.setEndTime(segmentsRestoreJob.getEndTime());
        objectRestoreJob.setJobId(manifestRestoreJob.getJobId());
        objectRestoreJob.setJobStatus(segmentsRestoreJob.getJobStatus());
        objectRestoreJob.setObjectEtag(manifestRestoreJob.getRestoreJobDetails().getObjectEtag());
        objectRestoreJob.setObjectExpiration(manifestRestoreJob.getRestoreJobDetails().getObjectExpiration());
        objectRestoreJob.setRestoredSegments(segmentsRestoreJob.getRestoreJobDetails()
                .getRestoredSegments());
        objectRestoreJob.setTotalSegments(segmentsRestoreJob.getRestoreJobDetails().getTotalSegments());
        objectRestoreJob.setStartTime(manifestRestoreJob.getStartTime());
        // INPROGRESS and PROCESSING both map to INPROGRESS and SUCCESS maps to RESTORED; any other
        // segment status leaves archiveRestoreStatus unset.
        if (segmentsRestoreJob.getJobStatus().equals(RestoreJobStatus.INPROGRESS) ||
                segmentsRestoreJob.getJobStatus().equals(RestoreJobStatus.PROCESSING)) {
            objectRestoreJob.setArchiveRestoreStatus(ArchiveRestoreStatus.INPROGRESS);
        } else if (segmentsRestoreJob.getJobStatus().equals(RestoreJobStatus.SUCCESS)) {
            objectRestoreJob.setArchiveRestoreStatus(ArchiveRestoreStatus.RESTORED);
        }
    }

    /**
     * Initiates restore job for an object from an archived container.
     *
     * @param session
     * @param containerName
     * @param objectName
     * @throws ServiceException
     */
    public static String startRestore(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, String objectName) throws ServiceException {

        // Appends ?restore to the encoded object name and POSTs; the new job id is read from the
        // X_ARCHIVE_RESTORE_JOBID response header and is null when that header is absent.
        try {
            IPostObjectReply postObjectReply = session.post()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .container(uriEncode(containerName))
                    .object(uriEncode(objectName) + "?restore")
                    .send();
            if (!postObjectReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + postObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(postObjectReply);
            }
            Map<String, String> headers = postObjectReply.getHeaders();
            String jobId = headers.get(ApiMetadataKey.X_ARCHIVE_RESTORE_JOBID.key());
            return jobId;
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }

        return null;
    }

    /**
     * Gets the restore job.
     *
     * @param session
     * @param containerName
     * @param jobId
     * @throws ServiceException
     */
    public static RestoreJob getRestoreJob(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, String jobId) throws ServiceException {

        // Queries the job by appending ?jobs&jobId= and the id to the encoded container name; the
        // id itself is not encoded. The first entry of the reply's object-id set is handed to
        // RestoreJob for parsing, and an empty set is reported as an invalid response.
        try {
            IGetContainerReply getContainerReply =
                    session.get()
                            .retry(new DefaultRetryStrategy(managerConfig))
                            .container(uriEncode(containerName) + "?jobs&jobId=" + jobId)
                            .send();

            if (!getContainerReply.isSuccessful()) {
                logger.trace("HEAD detailed message:"
                        + getContainerReply.getContext().buildDetailedMessage());
                throw convertToServiceException(getContainerReply);
            }
            Iterator<String> itr = getContainerReply.getObjectIds().iterator();
            if (!itr.hasNext()) {
                throw new ServiceException("Invalid response from cloud storage service for job-id " + jobId);
            }

            return new RestoreJob(itr.next());
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return null;
    }

    /**
     * Gets the restore job for an object from an archived container.
     *
     * @param session
     * @param containerName
     * @param objectName
     * @throws ServiceException
     */
    public static ObjectRestoreJob getObjectRestoreJob(FileTransferManagerConfig managerConfig,
            ISession session, final ExecutorService threadPool, final String containerName,
            final String objectName) {

        // Reports restore state without starting a restore: the status comes from the
        // restore-status header of the manifest HEAD, and a job is looked up only when a tracking
        // header names one.
        final ObjectRestoreJob objectRestoreJob = new ObjectRestoreJob();
        objectRestoreJob.setContainerName(containerName);
        objectRestoreJob.setObjectName(objectName);

        try {
            if (!isArchiveContainer(managerConfig, session, containerName)) {
                throw new NotAnArchiveContainer();
            }
        } catch (ServiceException se) {
            if (se.getHttpStatusCode() == Status.NOT_FOUND.getStatusCode()) {
                throw new ContainerNotFound();
            }
            throw se;
        }

        Map<String, String> headers = null;
        try {
            headers = getObjectHeadersWithMultipartManifest(managerConfig, session, containerName,
                    objectName);
        } catch (ServiceException se) {
            if (se.getHttpStatusCode() == Status.NOT_FOUND.getStatusCode()) {
                throw new ObjectNotFound();
            }
            throw se;
        }

        // The restore-status header must be present and, once upper-cased, name an
        // ArchiveRestoreStatus constant, e.g. "restored" becomes RESTORED.
        final ArchiveRestoreStatus restoreStatus = ArchiveRestoreStatus
                .valueOf(headers.get(ApiMetadataKey.X_ARCHIVE_RESTORE_STATUS.key()).toUpperCase(Locale.US));
        objectRestoreJob.setArchiveRestoreStatus(restoreStatus);

        objectRestoreJob.setObjectEtag(headers.get("etag"));

        String trackingId = headers.get(ApiMetadataKey.X_ARCHIVE_RESTORE_TRACKING.key());
        if (trackingId != null) {
            // The tracking value is reduced to its job id by getRestoreJobIdbyTrackingId before
            // the job is fetched from the object's container.
            final RestoreJob restoreJob = getRestoreJob(managerConfig, session, containerName,
                    getRestoreJobIdbyTrackingId(trackingId));

            if (restoreJob.getRestoreJobDetails().getTotalSegments() > 0) {
                if (!restoreJob.isCompleted()) {
                    updateSLOManifestRestoreJobInProgress(objectRestoreJob, restoreJob);
                } else {
                    // As in restoreObject, a completed manifest restore leads to fresh restore
                    // requests for every segment, so each call of this method also sends those
                    // POSTs.
                    try {
                        List<SLOSegmentManifest> segmentManifestList = RestApiUtils
                                .getSLOSegmentManifest(
                                        managerConfig,
                                        session, threadPool, containerName, objectName, null, false);
                        RestoreJob segmentsRestoreJob = getSLOSegementsRestoreJob(managerConfig, session,
                                startSLOSegementsRestore(
                                        managerConfig, session,
                                        segmentManifestList));
                        updateObjectRestoreJobForSegmentsRestore(objectRestoreJob,
                                segmentsRestoreJob, restoreJob);
                    } catch (IOException e) {
                        logger.error("IOException caught while retrieving manifest file for SLO "
                                + containerName + "/" + objectName + ". " + e.getMessage());
                        throw new ClientException("IOException caught while retrieving manifest file for SLO "
                                + containerName + "/" + objectName, e);
                    }
                }
            } else {
                updateObjectRestoreJob(objectRestoreJob, restoreJob);
            }
        }
        return objectRestoreJob;
    }

    /**
     * Starts one restore per segment in manifest order and keys the manifests by the returned job
     * id; a repeated id, including two null ids, keeps only the later manifest, so the map can
     * hold fewer entries than there are segments.
     */
    public static LinkedHashMap<String, SLOSegmentManifest>
            startSLOSegementsRestore(FileTransferManagerConfig managerConfig, ISession session,
                    List<SLOSegmentManifest> segmentManifestList) {
        LinkedHashMap<String, SLOSegmentManifest> jobIdMap = new LinkedHashMap<>();
        for (SLOSegmentManifest manifest : segmentManifestList) {
            jobIdMap.put(
                    startRestore(managerConfig, session, manifest.getSegmentContainer(),
                            manifest.getObjectName()),
                    manifest);
        }

        return jobIdMap;
    }

    /**
     * Aggregates segment jobs into one RestoreJob: complete only when every job is complete,
     * percentage is the lowest among unfinished jobs, and restored segments counts finished ones.
     * Three jobs with one done and two at 40% and 70% give 40%, not complete, 1 of 3 restored.
     */
    public static RestoreJob getSLOSegementsRestoreJob(
            FileTransferManagerConfig managerConfig, ISession session,
            LinkedHashMap<String, SLOSegmentManifest> jobIdMap) throws ServiceException {

        RestoreJob sloRestoreJob = new RestoreJob();
        RestoreJobDetails jobDetails = new RestoreJobDetails();
        sloRestoreJob.setRestoreJobDetails(jobDetails);
        jobDetails.setTotalSegments(jobIdMap.size());

        int jobsInProgress = 0;
        // 101 is above any real percentage, so the first unfinished job always sets the minimum.
        int leastCompletedPercentage = 101;

        for (Map.Entry<String, SLOSegmentManifest> entry : jobIdMap.entrySet()) {
            RestoreJob segmentRestoreJob = getRestoreJob(
                    managerConfig,
                    session,
                    entry.getValue().getSegmentContainer(), entry
                            .getKey());
            if (!segmentRestoreJob.isCompleted()) {
                jobsInProgress++;
                // The status of the last unfinished job visited wins; the end time is overwritten
                // for every job, so it ends as the last entry's end time.
                sloRestoreJob.setJobStatus(segmentRestoreJob.getJobStatus());
                if (segmentRestoreJob.getCompletedPercentage() < leastCompletedPercentage) {
                    leastCompletedPercentage = segmentRestoreJob.getCompletedPercentage();
                }
            }
            sloRestoreJob.setEndTime(segmentRestoreJob.getEndTime());
        }

        if (jobsInProgress > 0) {
            sloRestoreJob.setCompleted(false);
            // A minimum of 0 is reported as 1, so an unfinished restore never shows 0%.
            sloRestoreJob
                    .setCompletedPercentage(leastCompletedPercentage == 0 ? 1 : leastCompletedPercentage);
        } else {
            // all completed
            sloRestoreJob.setCompleted(true);
            sloRestoreJob.setCompletedPercentage(100);
            sloRestoreJob.setJobStatus(RestoreJobStatus.SUCCESS);
        }

        jobDetails.setRestoredSegments(jobIdMap.size() - jobsInProgress);
        return sloRestoreJob;
    }

    /**
     * Returns -1 when the map is null or content-length is missing or empty, so callers can tell
     * an unknown size from a zero-byte object.
     */
    public static long getObjectSize(Map<String, String> headers) {
        long ret = -1;
        if (headers != null) {
            String contentLen = headers.get("content-length");
            if (contentLen != null && !contentLen.isEmpty()) {
                ret = Long.parseLong(contentLen);
            }
        }

        return ret;
    }

    /**
     * Executes Object delete REST API.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     * @param objectName
     * @throws ServiceException
     */
    public static void doObjectDelete(FileTransferManagerConfig managerConfig,
            ISession session, String containerName, String objectName)
            throws ServiceException {
        // Plain DELETE of one name; deleteObject routes entries flagged x-static-large-object to
        // doMultipartDelete instead. Every failure, including 404, is thrown as ServiceException.
        try {
            IDeleteObjectReply deleteObjectReply =
                    session.delete()
                            .retry(new DefaultRetryStrategy(managerConfig))
                            .container(uriEncode(containerName))
                            .object(uriEncode(objectName))
                            .send();
            if (!deleteObjectReply.isSuccessful()) {
                logger.info("DELETE detailed message:"
                        + deleteObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(deleteObjectReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }

    }

    /**
     * Deletes an SLO with multipart-manifest=delete, then HEADs the name to confirm. If the
     * manifest still exists, each listed segment is HEADed: a surviving segment raises
     * ClientException, and once all are gone the manifest is overwritten with a zero-byte object
     * and deleted plainly.
     */
    public static void doMultipartDelete(FileTransferManagerConfig managerConfig, ISession session,
            String containerName, String objectName) throws ServiceException {
        try {

            IDeleteObjectReply deleteObjectReply = session
                    .delete()
                    .retry(new DefaultRetryStrategy(managerConfig))
                    .param(QueryParam.multipartManifest.provide("delete"))
                    .container(uriEncode(containerName))
                    .object(uriEncode(objectName)).send();

            if (!deleteObjectReply.isSuccessful()) {
                // as zts not able to return 404 for
                // the corrupted manifest file, deleted it by
                // uploading zero byte object followed by
                // deleting it
                if (deleteObjectReply.getStatus().equals(Status.INTERNAL_SERVER_ERROR)) {
                    // After a 500, the zero-byte overwrite turns the manifest into a plain object
                    // that an ordinary DELETE can remove; if that DELETE fails, its reply is the
                    // one reported below.
                    putZeroByteObject(managerConfig, session, containerName, objectName);
                    deleteObjectReply = session
                            .delete()
                            .retry(new DefaultRetryStrategy(managerConfig))
                            .container(uriEncode(containerName))
                            .object(uriEncode(objectName)).send();
                    if (deleteObjectReply.isSuccessful()) {
                        return;
                    }
                }

                logger.info("DELETE detailed message:" + deleteObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(deleteObjectReply);
            } else {
                // Verify that the delete is successful and actually deleted the object
                IHeadObjectReply headObjectReply = session.head()
                        .retry(new DefaultRetryStrategy(managerConfig))
                        .container(uriEncode(containerName))
                        .object(uriEncode(objectName)).send();
                if (headObjectReply.isSuccessful()) {
                    List<SLOSegmentManifest> segmentManifests = null;
                    ExecutorService threadPool = null;
                    try {
                        // A single-thread pool is created only for the manifest download and is
                        // shut down in finally on every path.
                        threadPool =
                                Executors.newFixedThreadPool(1);
                        segmentManifests = getSLOSegmentManifest(managerConfig, session, threadPool, containerName,
                                objectName, null,
                                false);
                        for (SLOSegmentManifest segmentManifest : segmentManifests) {
                            headObjectReply = session.head()
                                    .retry(new DefaultRetryStrategy(managerConfig))
                                    .container(uriEncode(segmentManifest.getSegmentContainer()))
                                    .object(uriEncode(segmentManifest.getObjectName())).send();
                            if (!headObjectReply.isSuccessful()) {
                                // 404 means the segment is gone, which is the state wanted here.
                                if (headObjectReply.getStatus().equals(Status.NOT_FOUND)) {
                                    continue;
                                } else {
                                    logger.info("HEAD detailed message:"
                                            + headObjectReply.getContext().buildDetailedMessage());
                                    throw convertToServiceException(headObjectReply);
                                }
                            } else {
                                throw new ClientException(
                                        "Failed to delete SLO segment " + segmentManifest.getName() + " of the object "
                                                + containerName + "/" + objectName + ".  ");
                            }
                        }

                        /*
                         * SLO manifest was not deleted by the previous delete request.
                         * Try deleting it again by uploading zero byte object followed
                         * by the delete request.
                         */
                        putZeroByteObject(managerConfig, session, containerName, objectName);
                        deleteObjectReply = session
                                .delete()
                                .retry(new DefaultRetryStrategy(managerConfig))
                                .container(uriEncode(containerName))
                                .object(uriEncode(objectName)).send();
                        if (!deleteObjectReply.isSuccessful()) {
                            logger.info("DELETE detailed message:"
                                    + deleteObjectReply.getContext().buildDetailedMessage());
                            throw convertToServiceException(deleteObjectReply);
                        }
                    } catch (IOException ioe) {
                        throw new ClientException(ioe);
                    } finally {
                        if (threadPool != null) {
                            threadPool.shutdownNow();
                        }
                    }
                } else if (headObjectReply.getStatus().equals(Status.NOT_FOUND)) {
                /*
                 * There could be cases where the delete on SLO manifest is successful,
                 * however the delete operation was not able to delete SLO segments for
                 * some unexpected reasons like network issues.
                 * So assuming that the delete is successful if we receive 404
                 * on an SLO object after delete operation.
                 * This works as long as FTM SLO manifests consist of only FTM SLO segments.
                 */
                    return;
                } else {
                    // Any HEAD status other than success or 404 is thrown.
                    throw convertToServiceException(headObjectReply);
                }
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Uploads the SLO manifest file.
     *
     * @param managerConfig
     * @param containerName
     * @param objectName
     * @param jsonArray
     * @param headers
     * @throws ServiceException
     */
    public static void doSloManifestPut(FileTransferManagerConfig managerConfig,
            ISession session, String containerName, String objectName,
            JsonArray jsonArray, oracle.cloudstorage.api.header.Map headers)
            throws ServiceException {

        // Uploads the JSON segment list as an SLO manifest with multipart-manifest=put and the
        // X-Static-Large-Object header, repeating the whole HEAD-then-PUT attempt on selected
        // failures.
        logger.debug("Uploading manifest file for " + objectName);

        // retryCount counts attempts made; with getMaxRestApiRetries of 2, attempts run at counts
        // 0, 1 and 2, giving at most three, and with 0 only one attempt is made.
        int retryCount = 0;
        boolean retry;
        IPutObjectReply putObjectReply =
                null;
        IHeadObjectReply headObjectReply = null;
        ClientException lastError = null;

        do {
            retry = false;
            if (retryCount > 0) {
                logger.warn("Retrying SLO manifest upload...retry count: " + retryCount);
            }

            try {
                headObjectReply = session.head()
                        .retry(new DefaultRetryStrategy(managerConfig))
                        .container(uriEncode(containerName))
                        .object(uriEncode(objectName)).send();
                // The HEAD outcome only serves to stop early: 404 is expected for a new object,
                // while any other failure is thrown.
                if (!headObjectReply.isSuccessful() && !headObjectReply.getStatus()
                        .equals(Status.NOT_FOUND)) {
                    retry = false;
                    lastError = convertToServiceException(headObjectReply);
                    // lastError is declared as ClientException yet holds a ServiceException, so
                    // this throw is caught by the ClientException handler below; retry stays false
                    // and the error is rethrown after the loop.
                    throw lastError;
                }

                // Caller headers are applied first, with a fresh empty map when none are given,
                // and the SLO flag header is added on top; the manifest body is sent without
                // client-side encryption.
                putObjectReply = session.put()
                        .retry(new PutRetryStrategy(managerConfig))
                        .header(headers == null ? new oracle.cloudstorage.api.header.Map() : headers)
                        .header(Header.provide("X-Static-Large-Object", "True"))
                        .param((QueryParam.multipartManifest
                                .provide("put")))
                        .container(uriEncode(containerName))
                        .object(uriEncode(objectName))
                        .encrypt(false)
                        .data(jsonArray.toString())
                        .send();

                if (putObjectReply.isSuccessful()) {
                    logger.info("Manifest uploaded successfully for " + objectName);
                    return;
                } else {
                    // A failed PUT is wrapped as ClientException around the converted
                    // ServiceException, so after the last attempt callers receive the wrapped
                    // form.
                    ServiceException se = convertToServiceException(putObjectReply);
                    lastError = new ClientException(se);
                    Status status = putObjectReply.getStatus();

                    /**
                     * Retry on 403, 500 and 400 responses.
                     * Atomicity is not enforced in the storage
                     * system because of which it
                     * could return 403 neverthless the object
                     * is blindly overwritten.
                     * In such case, the same request should be
                     * retried.
                     * However when an SLO
                     * object is being overwritten by a zero byte object,
                     * the storage returns 500 internal server
                     * error but the zero byte object will be created
                     * successfully. So in that case retry should be attempted.
                     * when PUT is called on SLO storage class
                     * target container but the segments' container
                     * does not exists, the filejs returns
                     * 400 bad request.
                     */
                    if (status.getStatusCode() == Status.FORBIDDEN.getStatusCode()
                            || status
                                    .equals(Status.INTERNAL_SERVER_ERROR)
                            || status.equals(Status.BAD_REQUEST)) {
                        // Only 403, 500 and 400 lead to another attempt; every other failed status
                        // ends the loop on this pass.
                        retry = true;
                    }
                    logger.info("PUT failed: retry:" + retry);
                }

            } catch (RetryException re) {
                logger.trace("Exception caught for uploading " + objectName +
                        ". Upload will be retried. current retry count: " + retryCount + "\n" + re.getMessage());
                // An exhausted transport-level retry still earns another attempt here, with the
                // converted ServiceException kept as lastError.
                retry = true;
                lastError = convertRESTApiExecExceptionToServiceEx(re);
            } catch (ClientException ce) {
                lastError = ce;
            } catch (InterruptedException e) {
                logger.error("Failure uploading file: " + objectName + "\n" + e.getMessage());
                retry = false;
                lastError = new ClientException(e.getMessage(), e);
            }

            // The cap is checked after every attempt, whatever the kind of failure.
            if (retryCount >= managerConfig.getMaxRestApiRetries()) {
                retry = false;
            }
            retryCount++;
        } while (retry);

        logger.error("ERROR: Failure uploading manifest for object: " + objectName);
        if (lastError == null) {
            throw new ClientException(
                    "Unknown Exception while uploading manifest for object: " + objectName);
        } else {
            throw lastError;
        }
    }

    public static void copySlo(FileTransferManagerConfig fileTransferManagerConfig, ISession session,
        final ExecutorService threadPool,
        String containerName,
        String objectName,
        String objectCopyName) throws ClientException, ServiceException {
        try {
            // Makes a second manifest named objectCopyName in the same container that lists the
            // source's existing segments; no segment data is copied, so both manifests share the
            // same segment objects.
            List<SLOSegmentManifest> sloManifestList =
                    RestApiUtils.getSLOSegmentManifest(
                            fileTransferManagerConfig, session, threadPool, containerName, objectName,
                            null,
                            false);
            JsonArray jsonArray = SLOSegmentManifest.getSLOSegmentManifestForUpload(sloManifestList);
            doSloManifestPut(fileTransferManagerConfig, session, containerName, objectCopyName,
                    jsonArray, null);

        } catch (IOException e) {
            throw new ClientException(e);
        }
    }

    public static void downloadRegularFile(FileTransferManagerConfig fileTrangerManagerConfig,
            ISession session,
            ExecutorService threadPool,
            String containerName, String objectName, File file, boolean isMultiPartManifest) {

        // Runs DownloadFullObject synchronously on the calling thread through run();
        // getSLOSegmentManifest passes true here so the stored manifest is fetched for parsing.
        new DownloadFullObject(
                fileTrangerManagerConfig, session, file, containerName, objectName,
                isMultiPartManifest).run();

    }

    public static List<SLOSegmentManifest> getSLOSegmentManifest(
            FileTransferManagerConfig fileTrangerManagerConfig, ISession session,
            final ExecutorService threadPool,
            String containerName,
            String objectName, String tempDownloadDirPath,
            boolean updateRawSegmentSizes) throws IOException {
        // Downloads an object's SLO manifest into a temporary file, parses the segment list and
        // deletes the file in finally. A null or empty directory path uses the default temporary
        // directory, and a failed deletion is only traced.
        File manifestFile = null;
        try {
            File dir = null;
            if (tempDownloadDirPath != null && !tempDownloadDirPath.isEmpty()) {
                dir =
                        new File(tempDownloadDirPath);
            }

            manifestFile = File.createTempFile("ftmapi-", ".manifest", dir);
            downloadRegularFile(
                    fileTrangerManagerConfig, session,
                    threadPool,
                    containerName, objectName, manifestFile, true);

            logger.debug("Downloaded a SLO manifest file " + manifestFile.getAbsolutePath());

            List<SLOSegmentManifest> sloSegmentsManifests = FileUtils
                    .getSLOSegementManifest(manifestFile);
            // Raw sizes are corrected only on request, costing one or two extra HEADs on segment
            // objects.
            if (updateRawSegmentSizes) {
                updateSLOSegmentSizesInManifest(fileTrangerManagerConfig, session, sloSegmentsManifests);
            }
            return sloSegmentsManifests;
        } finally {
            if (manifestFile != null && manifestFile.exists()
                    && !manifestFile.delete()) {
                logger.trace(
                        "Failed to delete manifest file " + manifestFile.getAbsolutePath());
            }
        }
    }

    /**
     * Updates the segments' size to the raw segment data size.
     * In the manifest file that is downloaded, the segments' size
     * is the size of the encrypted segments. The raw sizes are read from the
     * raw segment data size metadata of the first and the last segment objects.
     *
     * @param managerConfig
     * @param session
     * @param sloSegmentsManifests
     */
    private static void updateSLOSegmentSizesInManifest(
            FileTransferManagerConfig managerConfig,
            ISession session, List<SLOSegmentManifest> sloSegmentsManifests) {

        if (sloSegmentsManifests == null || sloSegmentsManifests.isEmpty()) {
            return;
        }

        // check compression and encryption
        SLOSegmentManifest firstManifest = sloSegmentsManifests.get(0);
        Map<String, String> headers = getObjectHeaders(managerConfig,
                session, firstManifest.getSegmentContainer(), firstManifest
                        .getObjectName());

        // Without a digest header on the first segment, the sizes listed in the manifest are kept
        // as they are.
        if (headers.get(Header.digest.key) == null) {
            return;
        }

        // get raw segment object size from the first segment
        if (headers
                .get(RestApiUtils.HEADER_RAW_SEGMENT_DATA_SIZE) == null) {
            throw new ClientException(
                    "Missing raw segment data size meta data for an encrytped object.");
        }
        firstManifest
                .setBytes(Long.parseLong(headers
                        .get(RestApiUtils.HEADER_RAW_SEGMENT_DATA_SIZE)));

        // With a single segment the first lookup already covers the last one.
        if (sloSegmentsManifests.size() == 1) {
            return;
        }

        SLOSegmentManifest lastManifest = sloSegmentsManifests
                .get(sloSegmentsManifests.size() - 1);

        // get raw segment object size from the last segment
        headers = getObjectHeaders(managerConfig, session, lastManifest
                .getSegmentContainer(), lastManifest.getObjectName());
        lastManifest.setBytes(Long.parseLong(headers
                .get(RestApiUtils.HEADER_RAW_SEGMENT_DATA_SIZE)));

        // Five segments whose first raw size is 100 and last raw size is 30 end up as 100, 100,
        // 100, 100, 30.
        if (sloSegmentsManifests.size() > 2) {
            // other manifests use the same size as the first manifest,
            // assuming every segment except the last one has the same size.
            for (int i = 1; i < sloSegmentsManifests.size() - 1; i++) {
                sloSegmentsManifests.get(i).setBytes(firstManifest.getBytes());
            }
        }
    }

    public static List<SLOSegmentManifest> getPartiallyUploadedSLOSegments(
            FileTransferManagerConfig managerConfig, ISession session,
            String segmentContainerName,
            String segmentPrefix) {
        // Rebuilds manifest entries for every segment object found under the prefix, with one HEAD
        // per segment, in the order getObjects returned the names.
        List<String> segObjects =
                getObjects(managerConfig, session, segmentContainerName,
                        segmentPrefix);

        List<SLOSegmentManifest> segmentManifestList =
                new ArrayList<SLOSegmentManifest>(segObjects.size());

        for (String objName : segObjects) {
            segmentManifestList.add(getSLOSegmentManifest(managerConfig, session, segmentContainerName, objName));
        }
        return segmentManifestList;
    }

    /**
     * Entries name the segment as /container/object and take content type, hash, last-modified and
     * size from the segment's plain HEAD; content-length must be present.
     */
    private static SLOSegmentManifest getSLOSegmentManifest(FileTransferManagerConfig managerConfig,
            ISession session, String segmentContainerName,
            String segmentObjectName) {
        SLOSegmentManifest segmentManifest =
                new SLOSegmentManifest();
        Map<String, String> headers =
                getObjectHeaders(
                        managerConfig,
                        session,
                        segmentContainerName, segmentObjectName);

        segmentManifest.setContentType(headers.get(Header.contentType));
        segmentManifest.setName("/"
                + segmentContainerName + "/" + segmentObjectName);
        segmentManifest.setHash(headers.get(Header.eTag));
        segmentManifest.setLastModified(headers
                .get(Header.lastModified));
        segmentManifest.setBytes(Long.parseLong(headers
                .get(Header.contentLength)));
        return segmentManifest;
    }


    /**
     * Percent-encodes a path while keeping '/' separators: the string is split on '/' and ' ' with
     * the delimiters returned as tokens, slashes are copied, spaces become %20 and other runs go
     * through URLEncoder. "a b/c+d" becomes "a%20b/c%2Bd"; null and empty strings are returned
     * unchanged.
     */
    public static String uriEncode(String s) {

        if (s == null || s.isEmpty()) {
            return s;
        }

        StringBuilder encodedStr = new StringBuilder();
        StringTokenizer st = new StringTokenizer(s, "/ ", true);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.equals("/")) {
                encodedStr.append("/");
                continue;
            }

            if (tok.equals(" ")) {
                // Spaces are handled here because URLEncoder would turn them into '+'.
                encodedStr.append("%20");
                continue;
            }

            String encodedTok;
            try {
                encodedTok = URLEncoder.encode(tok, "UTF-8");
                encodedStr.append(encodedTok);

            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so URLEncoder does not raise this
                // exception for that charset.
                e.printStackTrace();
            }
        }

        return encodedStr.toString();
    }


    /**
     * Header timestamps are seconds with a fractional part, so "1500000000.25" becomes
     * 1500000000250 ms. A null header yields a null date, while non-numeric text throws
     * NumberFormatException.
     */
    private static Date getDateFromHeaderValue(String headerValue) {
        if (headerValue != null) {
            double time = Double.parseDouble(headerValue);
            return new Date((long) (time * 1000));
        }
        return null;
    }

    /**
     * Returns the text after the last ?jobs&jobId= in the tracking value, e.g. "a?jobs&jobId=7"
     * gives "7".
     */
    private static String getRestoreJobIdbyTrackingId(String trackingId) {
        return trackingId.substring(trackingId.lastIndexOf("?jobs&jobId=")
                + "?jobs&jobId=".length());
    }

    /**
     * Builds the exception from the reply's status code, its x-trans-id header and the reason
     * phrase followed by ". " and the detail message parsed from the reply context. A null reply
     * or one without headers yields a generic invalid-response exception carrying no status.
     */
    public static ServiceException convertToServiceException(IReply reply) {
        String txId = null;
        if (reply != null && reply.getHeaders() != null) {
            txId = reply.getHeaders().get("x-trans-id");
            ServiceException se =
                    new ServiceException(reply.getStatus()
                            .getStatusCode(), txId,
                            reply.getStatus()
                                    .getReasonPhrase()
                                    + ". "
                                    + ExceptionUtils.getExceptionDetail(reply.getContext()
                                            .buildDetailedMessage(), "message"));
            logger.info("Service exception: " + ExceptionUtils.getTransDetails(reply.getContext().buildDetailedMessage()));
            return se;
        } else {
            logger.info("Invalid server response.");
            return new ServiceException("Invalid server response.");
        }
    }

    /**
     * Re-wraps encryption keys under the configured key pair. DLOs are rejected; for an SLO every
     * segment is rotated on its own and the manifest is left untouched, while a plain object is
     * rotated directly.
     */
    public static void rotateKey(FileTransferManagerConfig fileTrangerManagerConfig,
            ISession session,
            final ExecutorService threadPool,
            String containerName, String objectName, PrivateKey oldPrivKey) {

        // Both halves of the new key pair and the old private key are required before any request
        // is made.
        if (fileTrangerManagerConfig.getKeyPair() == null ||
                fileTrangerManagerConfig.getKeyPair()
                        .getPrivate() == null ||
                fileTrangerManagerConfig.getKeyPair()
                        .getPublic() == null ||
                oldPrivKey == null) {
            throw new InvalidEncryptionKeyException();
        }

        try {
            Map<String, String> headers = getObjectHeaders(fileTrangerManagerConfig, session,
                    containerName, objectName);
            String dloManifest = headers.get(Header.dynamicLargeObjectManifest);

            if (dloManifest != null && !dloManifest.isEmpty()) {
                throw new UnsupportedObjectType(
                        "Operation not supported for dynamic large objects (DLO).");
            }

            String staticLargeObject = headers.get("x-static-large-object");
            if (staticLargeObject != null && staticLargeObject.equalsIgnoreCase("True")) {
                List<SLOSegmentManifest> segmentManifestList = RestApiUtils
                        .getSLOSegmentManifest(
                                fileTrangerManagerConfig,
                                session, threadPool, containerName, objectName, null, false);
                for (SLOSegmentManifest sloManifest : segmentManifestList) {
                    Map<String, String> segmentHeaders = RestApiUtils
                            .getObjectHeaders(
                                    fileTrangerManagerConfig,
                                    session, sloManifest.getSegmentContainer(), sloManifest
                                            .getObjectName());
                    rotateObjectKey(
                            fileTrangerManagerConfig, session, sloManifest.getSegmentContainer(),
                            sloManifest
                                    .getObjectName(),
                            oldPrivKey, segmentHeaders);
                }
            } else {
                rotateObjectKey(fileTrangerManagerConfig, session, containerName, objectName,
                        oldPrivKey,
                        headers);
            }
        } catch (IOException ioe) {
            throw new ClientException(ioe.getMessage(), ioe);
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * The envelope key is stored split across two headers and decrypted from their concatenation.
     * If the new private key already opens it the object is skipped, so rerunning rotateKey after
     * a partial failure passes over rotated objects; otherwise the old key must open it before the
     * rotate POST, and failing both raises DecryptionFailed.
     */
    private static void rotateObjectKey(FileTransferManagerConfig fileTrangerManagerConfig,
            ISession session,
            String containerName, String objectName, PrivateKey oldPrivKey,
        Map<String, String> headers) throws RetryException, InterruptedException {
        String envKey1 = headers.get(Header.envelopeKey1);
        String envKey2 = headers.get(Header.envelopeKey2);

        if (envKey1 == null || envKey1.isEmpty() ||
                envKey2 == null || envKey2.isEmpty()) {
            throw new ObjectNotEncrypted();
        }

        try {
            // check if the object is encrypted with new key
            CryptoUtils.decrypt(envKey1 + envKey2,
                    fileTrangerManagerConfig.getKeyPair()
                            .getPrivate());
            return;
        } catch (GeneralSecurityException e) {
            try {
                CryptoUtils.decrypt(envKey1 + envKey2, oldPrivKey);
                IPostObjectReply postObjectReply = session.post()
                        .retry(new DefaultRetryStrategy(fileTrangerManagerConfig))
                        .container(uriEncode(containerName))
                        .object(uriEncode(objectName))
                        .rotate(oldPrivKey)
                        .send();
                if (!postObjectReply.isSuccessful()) {
                    logger.trace("POST detailed message:" + postObjectReply.getContext().buildDetailedMessage());
                    throw convertToServiceException(postObjectReply);
                }
            } catch (GeneralSecurityException e1) {
                logger.error("Decryption of current envelop key failed. "
                        + e1.getMessage());
                throw new DecryptionFailed(e1.getMessage());
            }
        }
    }

    /**
     * Server-side copy carrying the config's metadata as headers plus X_FRESH_METADATA set from
     * isFreshMetadataRequested. Both metadata maps are iterated without null checks, so the config
     * must hold non-null maps; custom values are sent as given, with no encoding here.
     */
    private static void doObjectCopy(FileTransferManagerConfig managerConfig,
            ISession session,
            String srcContainerName, String srcObjectName,
            String targetContainerName, String targetObjectName,
            CopyObjectRequestConfig copyObjectRequestConfig) throws ServiceException {

        try {
            Map<String, String> systemMetadata = copyObjectRequestConfig.getSystemMetadata();
            Map<String, String> customMetadata = copyObjectRequestConfig.getCustomMetadata();

            oracle.cloudstorage.api.header.Map headers = new oracle.cloudstorage.api.header.Map();
            for (String key : customMetadata.keySet()) {
                headers.put(Header.object(
                        StringUtils.trimMetadataKeyPrefix(
                                key), customMetadata.get(key)));
            }

            for (String key : systemMetadata.keySet()) {
                headers.put(Header.provide(key, systemMetadata.get(key)));
            }

            ICopyObjectReply copyObjectReply =
                    session.copy()
                            .retry(new DefaultRetryStrategy(managerConfig))
                            .header(headers)
                            .header(
                                    Header.provide(ApiMetadataKey.X_FRESH_METADATA.key(),
                                    copyObjectRequestConfig.isFreshMetadataRequested()))
                            .container(uriEncode(srcContainerName))
                            .object(uriEncode(srcObjectName))
                            .to().container(uriEncode(targetContainerName))
                            .object(uriEncode(targetObjectName))
                            .send();
            if (!copyObjectReply.isSuccessful()) {
                logger.info("DELETE detailed message:"
                        + copyObjectReply.getContext().buildDetailedMessage());
                throw convertToServiceException(copyObjectReply);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
    }

    /**
     * Every segment must be restored before a copy; a null list and a segment without a
     * restore-status header both pass. Each check is one HEAD through getObject, so a missing
     * segment raises ObjectNotFound.
     */
    private static void validateSegmentsArchiveStatus(FileTransferManagerConfig fileTrangerManagerConfig,
        ISession session,
        List<SLOSegmentManifest> segmentManifestList) throws SourceObjectNotRestored {

        if (segmentManifestList != null) {
            for (SLOSegmentManifest manifest : segmentManifestList) {
                CloudObject srcObject = getObject(fileTrangerManagerConfig, session,
                        manifest
                                .getSegmentContainer(),
                        manifest.getObjectName());
                // Validate that object is already restored
                String restoreStatusStr =
                        srcObject
                                .getObjectMetadata()
                                .getSystemMetadata()
                                .get(ApiMetadataKey.X_ARCHIVE_RESTORE_STATUS
                                        .key());
                if (restoreStatusStr != null) {
                    ArchiveRestoreStatus restoreStatus = ArchiveRestoreStatus
                        .valueOf(restoreStatusStr.toUpperCase(Locale.US));
                    if (!restoreStatus
                            .equals(ArchiveRestoreStatus.RESTORED)) {
                        throw new SourceObjectNotRestored(manifest.getSegmentContainer() + "/"
                                + manifest.getObjectName());
                    }
                }
            }
        }
    }

    private static oracle.cloudstorage.api.header.Map getSLOCopyHeaders(
            CopyObjectRequestConfig copyObjectRequestConfig,
            CloudObject soruceObject) {

        oracle.cloudstorage.api.header.Map newHeaders = new oracle.cloudstorage.api.header.Map();
        Map<String, String> currentSystemMetadata = soruceObject
                .getObjectMetadata().getSystemMetadata();
        Map<String, String> currentCustomMetadata = soruceObject
                .getObjectMetadata().getCustomMetadata();

        Map<String, String> inputSystemMetadata =
                copyObjectRequestConfig.getSystemMetadata();
        Map<String, String> inputCustomMetadata = MetadataUtils
                .normalizedKeyCustomMetadata(copyObjectRequestConfig
                        .getCustomMetadata(),
                        "x-object-meta-");

        // Custom input keys are normalized to x-object-meta- and encoded in place before merging,
        // and Header.object later receives each key without its prefix.
        MetadataUtils.encodeMetadata(inputCustomMetadata);
        // with fresh metadata only the input metadata is used, otherwise the
        // input metadata is merged into the metadata of the source object.
        Map<String, String> mergedCustomMetadata = new HashMap<String, String>();
        Map<String, String> mergedSystemMetadata = new HashMap<String, String>();
        if (copyObjectRequestConfig.isFreshMetadataRequested()) {
            mergedCustomMetadata = inputCustomMetadata;
            mergedSystemMetadata = inputSystemMetadata;
        } else {
            mergedCustomMetadata = MetadataUtils.mergeCustomMetadata(
                    inputCustomMetadata,
                    currentCustomMetadata,
                    "x-object-meta-");
            mergedSystemMetadata = MetadataUtils.mergeSystemMetadata(
                    inputSystemMetadata,
                    currentSystemMetadata);
        }
        for (String key : mergedCustomMetadata.keySet()) {
            newHeaders.put(Header.object(
                    StringUtils.trimMetadataKeyPrefix(key),
                    mergedCustomMetadata.get(key)));
        }

        for (String key : mergedSystemMetadata.keySet()) {
            newHeaders.put(Header.provide(key, mergedSystemMetadata.get(key)));
        }
        return newHeaders;
    }

    /**
     * Copies each source segment to a newly named target segment in parallel and returns manifest
     * entries for the new segments in source order.
     */
    private static List<SLOSegmentManifest> copySegmentObjects(FileTransferManagerConfig fileTransferManagerConfig,
        final ISession session,
        final ExecutorService threadPool,
        long timestamp,
        List<SLOSegmentManifest> srcSegmentManifestList,
        String targetObjectName, final String targetSegmentsContainerName) {

        // Numbering starts at 1 and, together with the source creation timestamp, fixes the target
        // names, so repeating the same copy produces the same segment names.
        int segmentIndex = 1;
        final List<SLOSegmentManifest> newTargetSegmentManifestList =
                                                                   new ArrayList<SLOSegmentManifest>(srcSegmentManifestList.size());
        // One shared, unmodified config serves every segment copy.
        final CopyObjectRequestConfig segmentCopyObjectRequestConfig = new CopyObjectRequestConfig();
        final LinkedHashMap<String, Future<Void>> futures = new LinkedHashMap<String, Future<Void>>();

        // update the segments
        for (final SLOSegmentManifest manifest : srcSegmentManifestList) {
            final String newTargetSegmentName = UploadSegmentUtil.getSegmentName(
                    targetObjectName, timestamp, segmentIndex++);

            // when we copy objects, we also copy the segments. Since each
            // segment is a storage
            // object, the creation time, eTag gets copied from the source
            // objects.
            // So its important to keep track of the updated objects to be able
            // to compare
            // source objects with target objects for determining if a copy has
            // already successfully copied.
            newTargetSegmentManifestList.add(new SLOSegmentManifest(manifest
                    .getHash(), manifest.getLastModified(), manifest.getBytes(),
                    targetSegmentsContainerName + "/" + newTargetSegmentName,
                    manifest.getContentType()));
            final Future<Void> future =
                    threadPool.submit(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {

                            CloudObject srcSegmentObject = getObject(
                                    fileTransferManagerConfig, session,
                                    manifest.getSegmentContainer(),
                                    manifest.getObjectName());

                                    try {
                                        CloudObject targetSegmentObject = getObject(
                                                fileTransferManagerConfig, session,
                                                targetSegmentsContainerName,
                                                newTargetSegmentName);

                            // A target segment with the same ETag and a last-modified time not
                            // earlier than the source's counts as already copied and is skipped,
                            // so a repeated copy only redoes missing or stale segments.
                            if (srcSegmentObject.getLastModifiedDate().getTime() <= targetSegmentObject
                                    .getLastModifiedDate().getTime()
                                    && srcSegmentObject.getETag().equals(
                                            targetSegmentObject.getETag())) {

                                return null;
                            }
                        } catch (ObjectNotFound onf) {

                        }
                        doObjectCopy(fileTransferManagerConfig, session,
                                manifest.getSegmentContainer(),
                                manifest.getObjectName(), targetSegmentsContainerName,
                                newTargetSegmentName, segmentCopyObjectRequestConfig);
                        return null;
                    }
                    });

            futures.put(targetSegmentsContainerName + "/" + newTargetSegmentName,
                    future);
        }

        // Futures are awaited in submission order; on the first failure every later one is
        // cancelled with interruption, while earlier ones have already finished.
        for (Iterator<Map.Entry<String, Future<Void>>> entryItr = futures
                .entrySet().iterator(); entryItr.hasNext();) {
            Map.Entry<String, Future<Void>> entry = entryItr.next();
            try {
                entry.getValue().get();
                logger.trace("Object segment copy completed successfully for "
                        + entry.getKey());
            } catch (ExecutionException | InterruptedException ee) {
                logger.error("Object segment copy failed for " + entry.getKey()
                        + ". " + ee.getMessage());
                for (; entryItr.hasNext();) {
                    Map.Entry<String, Future<Void>> remainingEntry = entryItr.next();
                    remainingEntry.getValue().cancel(true);
                }
                if (ee instanceof ExecutionException) {
                    Throwable cause = ee.getCause();
                    // A ClientException cause is rethrown as is; anything else, including
                    // interruption, is wrapped in a new ClientException.
                    if (cause != null && cause instanceof ClientException) {
                        logger.error("Object segment copy failed for "
                                + entry.getKey() + ". Cause:"
                                + cause.getMessage());
                        throw (ClientException) cause;
                    }
                }
                throw new ClientException(ee);
            }
        }
        return newTargetSegmentManifestList;
    }

    /**
     * Copies an object to another object in cloud storage object store.
     *
     * @param fileTransferManagerConfig
     * @param session
     * @param threadPool
     * @param sourceContainerName
     * @param sourceObjectName
     * @param targetContainerName
     * @param targetObjectName
     * @param copyObjectRequestConfig - If fresh metadata is not requested, the
     *            metadata of the source object is kept and the custom and
     *            system metadata of the config overwrite entries with the
     *            same key. Otherwise only the metadata of the config is used.
     * @return target Object if the copy operation was successful.
     * @throws ClientException
     * @throws ServiceException
     */
    public static CloudObject copyObject(
            final FileTransferManagerConfig fileTransferManagerConfig,
            final ISession session,
            final ExecutorService threadPool,
            final String sourceContainerName, final String sourceObjectName,
            final String targetContainerName, final String targetObjectName,
            CopyObjectRequestConfig copyObjectRequestConfig) throws ClientException,
                    ServiceException {
        logger.trace("Copying object " + sourceContainerName + "/"
                + sourceObjectName + " to " + targetContainerName + "/"
                + targetObjectName + ". " + copyObjectRequestConfig);

        CloudObject targetObject = null;
        Map<String, String> srcObjHeaders = new HashMap<>();
        try {
            // The manifest HEAD exposes the DLO and SLO markers of the stored source; 404 becomes
            // ObjectNotFound.
            srcObjHeaders = getObjectHeadersWithMultipartManifest(
                    fileTransferManagerConfig, session, sourceContainerName, sourceObjectName);
        } catch (ServiceException se) {
            if (se.getHttpStatusCode() == Status.NOT_FOUND.getStatusCode()) {
                throw new ObjectNotFound();
            }
            throw se;
        }
        if (srcObjHeaders.containsKey(Header.dynamicLargeObjectManifest.key)) {
            throw new UnsupportedObjectType(
                    "Object copy is not supported for Dynamic Large Objects.");
        }

        // The source model is built from those manifest headers, so isSLO reflects the stored
        // manifest flag.
        final CloudObject srcObject = getObject(sourceContainerName, sourceObjectName, srcObjHeaders);
        CloudContainer targetContainer = null;
        CloudObject currentTargetObject = null;
        List<SLOSegmentManifest> currentTargetSegmentManifestList = null;
        List<SLOSegmentManifest> newTargetSegmentManifestList = null;

        try {
            // The target container must exist; 404 becomes ContainerNotFound naming it.
            targetContainer = getContainer(fileTransferManagerConfig, session,
                    targetContainerName);
        } catch (ServiceException se) {
            if (se.getHttpStatusCode() == Status.NOT_FOUND.getStatusCode()) {
                throw new ContainerNotFound(targetContainerName);
            }
            throw se;
        }

        try {
            // If the target name already holds an SLO, its segment list is read now so that
            // segments no longer referenced can be deleted after the new manifest is written.
            currentTargetObject = getObject(fileTransferManagerConfig, session,
                    targetContainerName, targetObjectName);
            if (currentTargetObject.isSLO()) {
                // Note: the target manifest may be for older or incomplete
                // copy.
                // So we dont validate with src SLO manifest list for checking
                // for source current target container
                // and its segments. This manifest list is used to delete the
                // older segments
                // if the target object exists.
                currentTargetSegmentManifestList =
                        RestApiUtils.getSLOSegmentManifest(
                                        fileTransferManagerConfig, session, threadPool, targetContainerName,
                                        targetObjectName, null,
                                        false);
                logger.debug("SLO manifest of source object:\n "
                        + SLOSegmentManifest
                                .toString(currentTargetSegmentManifestList));
            }
        } catch (ObjectNotFound onf) {
            // the current object does not exists.
        } catch (IOException ioe) {
            throw new ClientException("Failed to get manifest file for current"
                    + " target object "
                    + targetContainerName + "/" + targetObjectName + ". "
                    + ioe.getMessage(), ioe);
        }

        // If src object is slo, we need to handle the segments
        if (srcObject.isSLO()) {

            // decide the target segment container.
            String targetSegmentsContainerName = targetContainerName + "_segments";
            // Segments go to targetContainerName + "_segments" unless the config names another
            // container, e.g. target "docs" uses "docs_segments".
            if (copyObjectRequestConfig.getTargetSegmentsContainerName() != null
                    && !copyObjectRequestConfig.getTargetSegmentsContainerName().isEmpty()) {
                targetSegmentsContainerName = copyObjectRequestConfig.getTargetSegmentsContainerName();
            }

            CloudContainer targetSegmentsContainer = null;

            try {
                targetSegmentsContainer = getContainer(fileTransferManagerConfig,
                        session, targetSegmentsContainerName);
                // An existing segments container must match the target's storage class and SSE
                // policy; only a 404 leads to creating it with matching settings.
                validateSegmentsContainer(targetSegmentsContainer, targetContainer);
            } catch (ServiceException se) {
                if (se.getHttpStatusCode() != Status.NOT_FOUND.getStatusCode()) {
                    throw se;
                }
                // This is fine, its expected that the segment container may not
                // exists
                targetSegmentsContainer = createSegmentsContainer(fileTransferManagerConfig,
                        session, targetSegmentsContainerName, targetContainer);
            }

            List<SLOSegmentManifest> srcSegmentManifestList = null;
            try {
                srcSegmentManifestList = RestApiUtils.getSLOSegmentManifest(
                                fileTransferManagerConfig, session, threadPool, sourceContainerName,
                                sourceObjectName, null,
                                false);

                logger.debug("SLO manifest of source object:\n "
                        + SLOSegmentManifest
                                .toString(srcSegmentManifestList));
            } catch (IOException ioe) {
                throw new ClientException("Failed to get manifest file for source current"
                        + " target object "
                        + sourceContainerName + "/" + sourceObjectName + ". "
                        + ioe.getMessage(), ioe);
            }

            // Every source segment must be restored before any copy starts.
            validateSegmentsArchiveStatus(fileTransferManagerConfig, session,
                    srcSegmentManifestList);
            // Copy the segment objects unless source and target are the same object
            if ((sourceContainerName + "/" + sourceObjectName).equals(
                    targetContainerName + "/" + targetObjectName)) {
                // Copying an object onto itself reuses the source segments, so only the manifest
                // is rewritten with the new metadata.
                newTargetSegmentManifestList = srcSegmentManifestList;
            } else {
                newTargetSegmentManifestList = copySegmentObjects(
                        fileTransferManagerConfig, session, threadPool,
                        srcObject.getCreationDate().getTime(), srcSegmentManifestList,
                        targetObjectName, targetSegmentsContainerName);
            }

            // now create the manifest file
            JsonArray jsonArray = SLOSegmentManifest
                    .getSLOSegmentManifestForUpload(
                            newTargetSegmentManifestList);
            oracle.cloudstorage.api.header.Map headers =
                    getSLOCopyHeaders(copyObjectRequestConfig, srcObject);
            // The manifest is written only after copySegmentObjects returned, so a failed segment
            // copy leaves the target manifest untouched.
            doSloManifestPut(fileTransferManagerConfig, session, targetContainerName,
                    targetObjectName, jsonArray, headers);

        } else {
            // Validate that object is already restored
            ArchiveRestoreStatus restoreStatus = ArchiveRestoreStatus.RESTORED;
            // A missing restore-status header is treated as RESTORED.
            if (srcObject
                    .getObjectMetadata()
                    .getSystemMetadata()
                    .get(ApiMetadataKey.X_ARCHIVE_RESTORE_STATUS.key()) != null) {
                restoreStatus = ArchiveRestoreStatus.valueOf(srcObject
                        .getObjectMetadata().getSystemMetadata()
                        .get(ApiMetadataKey.X_ARCHIVE_RESTORE_STATUS.key()).toUpperCase(Locale.US));
            }

            if (!restoreStatus.equals(ArchiveRestoreStatus.RESTORED)) {
                throw new SourceObjectNotRestored(srcObject.getContainer() + "/"
                        + srcObject.getName());
            }
            Map<String, String> inputCustomMetadata = MetadataUtils
                    .normalizedKeyCustomMetadata(copyObjectRequestConfig
                            .getCustomMetadata(),
                            "x-object-meta-");

            MetadataUtils.encodeMetadata(inputCustomMetadata);

            // Copy the encryption metadata of the source object
            MetadataUtils.mergeEncryptionMetadata(inputCustomMetadata,
                    srcObject.getObjectMetadata().getCustomMetadata());
            // The caller's config object is modified: its custom metadata is replaced by the
            // normalized, encoded map with the source's encryption metadata merged in.
            copyObjectRequestConfig.setCustomMetadata(inputCustomMetadata);

            doObjectCopy(fileTransferManagerConfig, session, sourceContainerName,
                    sourceObjectName, targetContainerName, targetObjectName,
                    copyObjectRequestConfig);
        }

        // The target is read again after the copy so the returned object reflects the service's
        // state.
        targetObject = getObject(fileTransferManagerConfig, session,
                targetContainerName,
                targetObjectName);

        // removed the older segments if they are not present in the new segments
        // list
        try {
            if (currentTargetSegmentManifestList != null) {
                for (int i = 0; i < currentTargetSegmentManifestList.size(); i++) {
                    SLOSegmentManifest manifest =
                            currentTargetSegmentManifestList.get(i);
                    // Old segments are compared by position: an old entry is deleted when the new
                    // list is shorter or holds a different name at that index. Old [s1, s2, s3]
                    // with new [s1, n2] deletes s2 and s3, and a copy onto itself deletes none.
                    if (newTargetSegmentManifestList == null ||
                            i >= newTargetSegmentManifestList.size() ||
                            !currentTargetSegmentManifestList.get(i).getName()
                                    .equals(newTargetSegmentManifestList.get(i)
                                            .getName())) {
                        doObjectDelete(
                                fileTransferManagerConfig, session, manifest.getSegmentContainer(),
                                manifest.getObjectName());
                    }
                }
            }
        } catch (ClientException ce) {
            // Cleanup failures, including ServiceException, are only logged, because the target
            // has already been written and read back at this point.
            logger.warn("Failed to delete segments of an existing target object " +
                    targetContainerName + "/" + targetObjectName + ". " +
                    ce.getMessage());
        }
        logger.trace("Copying of " + sourceContainerName + "/" + sourceObjectName +
                " to " + targetContainerName + "/" + targetObjectName + " was successful.");
        return targetObject;
    }

    /**
     * Sets the Replication policy of a container.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     *
     * @throws ClientException
     * @throws ServiceException
     */
    public static void setContainerReplicationPolicy(FileTransferManagerConfig managerConfig,
            ISession session, final String containerName,
        final ContainerReplicationPolicyRequestConfig requestConfig) throws
                ClientException,
                    ServiceException {


        // Serializes the request config to JSON and POSTs it as an application/json body with the
        // repPolicy query parameter; 404 becomes ContainerNotFound.
        String repPolicyJson =
                JsonUtils.getContainerReplicationPolicy(requestConfig);

        try {

            IPostContainerReply replyPostContainer =
                    session
                            .post()
                            .retry(new DefaultRetryStrategy(managerConfig))
                            .header(
                                    Header.contentType
                                            .provide(
                                                    "application/json"))
                            .param(
                                    QueryParam.repPolicy.provide((String) null))
                            .container(uriEncode(containerName))
                            .data(repPolicyJson)
                            .send();
            if (!replyPostContainer.isSuccessful()) {

                if (replyPostContainer.getStatus().getStatusCode() == Status.NOT_FOUND
                        .getStatusCode()) {
                    throw new ContainerNotFound();
                }
                logger.info("POST detailed message:"
                        + replyPostContainer.getContext().buildDetailedMessage());
                throw convertToServiceException(replyPostContainer);
            }
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }

    }

    /**
     * Creates a container.
     *
     * @param managerConfig
     * @param session
     *
     * @throws ClientException
     * @throws ServiceException
     */
    public static CloudContainer createContainer(FileTransferManagerConfig managerConfig,
            ISession session, CreateContainerRequestConfig createContainerRequestConfig) {
        // Delegates to the long form of createContainer, converting the replication policy config
        // to JSON first; putContainer sends that JSON only when it is non-null and non-empty.
        return createContainer(managerConfig, session,
                createContainerRequestConfig.getContainerName(),
                createContainerRequestConfig.getStorageClass(),
                createContainerRequestConfig.getServerSideEncryptionPolicy(),
                JsonUtils.getContainerReplicationPolicy(createContainerRequestConfig
                        .getContainerReplicationPolicyRequestConfig()),
                createContainerRequestConfig
                        .getCustomMetadata(),
                createContainerRequestConfig
                        .getSystemMetadata());

    }

    /**
     * Gets the Replication policy of a container.
     *
     * @param managerConfig
     * @param session
     * @param containerName
     *
     * @throws ClientException
     * @throws ServiceException
     */
    public static ContainerReplicationPolicy getContainerReplicationPolicy(final FileTransferManagerConfig managerConfig,
            final ISession session, final String containerName) throws
                ClientException, ServiceException {
        try {

            // Reads the policy with a GET carrying repPolicy and parses the reply's policy body;
            // 404 becomes ContainerNotFound.
            IGetContainerReply replyGetContainer = session
                                                .get()
                                                .retry(new DefaultRetryStrategy(managerConfig))
                                                .param(
                                                        QueryParam.repPolicy.provide((String) null))
                                                .container(
                                                        uriEncode(containerName)).send();
            if (!replyGetContainer.isSuccessful()) {
                if (replyGetContainer.getStatus().getStatusCode() == Status.NOT_FOUND
                        .getStatusCode()) {
                    throw new ContainerNotFound();
                }
                logger.info("GET detailed message:"
                        + replyGetContainer.getContext().buildDetailedMessage());
                throw convertToServiceException(replyGetContainer);
            }

            return JsonUtils
                    .getContainerReplicationPolicyFromJsonResponse(replyGetContainer
                            .getContainerRepPolicy());
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }

        return null;
    }

    /**
     * gets the list of the replication policies.
     *
     * @param managerConfig
     * @param session
     *
     * @throws ClientException
     * @throws ServiceException
     */
    public static List<ReplicationPolicy> getReplicationPolicies(final FileTransferManagerConfig managerConfig,
            final ISession session) throws ClientException, ServiceException {
        List<ReplicationPolicy> policies = new ArrayList<ReplicationPolicy>();
        try {
            // Account-level GET with the replicationPolicies parameter; the reply is logged at
            // info before its status is checked, and a 404 is reported as ContainerNotFound.
            IGetAccountReply replyGetAccount =
                    session
                            .get()
                            .retry(new DefaultRetryStrategy(managerConfig))
                            .param(QueryParam.replicationPolicies.provide((String) null))
                            .send();
            logger.info("GET container detailed message:"
                    + replyGetAccount.getContext().buildDetailedMessage()
                    + replyGetAccount.getReplicationPolicies());
            if (!replyGetAccount.isSuccessful()) {
                if (replyGetAccount.getStatus().getStatusCode() == Status.NOT_FOUND
                        .getStatusCode()) {
                    throw new ContainerNotFound();
                }
                logger.info("GET detailed message:"
                        + replyGetAccount.getContext().buildDetailedMessage());
                throw convertToServiceException(replyGetAccount);
            }
            policies = JsonUtils.getReplicationPoliciesFromJsonResponse(replyGetAccount
                    .getReplicationPolicies());
        } catch (RetryException | InterruptedException e) {
            processRESTApiExecException(e);
        }
        return policies;
    }
}
