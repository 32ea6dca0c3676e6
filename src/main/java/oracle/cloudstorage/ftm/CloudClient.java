package oracle.cloudstorage.ftm;

import java.util.List;
import java.util.Map;

import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.model.CloudAccount;
import oracle.cloudstorage.ftm.model.CloudContainer;
import oracle.cloudstorage.ftm.model.CloudObject;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicy;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicyRequestConfig;
import oracle.cloudstorage.ftm.model.CopyObjectRequestConfig;
import oracle.cloudstorage.ftm.model.CreateContainerRequestConfig;
import oracle.cloudstorage.ftm.model.DeleteObjectsResult;
import oracle.cloudstorage.ftm.model.ListContainersRequestConfig;
import oracle.cloudstorage.ftm.model.ListObjectsRequestConfig;
import oracle.cloudstorage.ftm.model.ObjectRestoreJob;
import oracle.cloudstorage.ftm.model.ReplicationPolicy;

/**
 * CloudClient  is the base interface for accessing a Cloud Storage system.
 * It provides account information, container and object operations.
 * 
 * The terms "container" and "object" originate from the Swift language
 * model:
 * <ul>
 * <li>a container is the highest level of service storage and can have
 *   different semantics depending on the service. It determines which protocol is used to access the object (Swift or S3), or what
 *   the object properties are for example.</li>
 * <li>an object, in Swift or S3 language, is the base storage entity
 *   providing the service with its content but also optionally some
 *   metadata as name/value pairs that describe the data objects or can be used for other purposes.</li>
 * </ul>
 * 
 * Containers belong to one of the storage classes listed in {@link CloudStorageClass}:
 * Standard or Archive.
 * 
 *
 */
public interface CloudClient {

    /**
     * Returns the cloud account for the authenticated session, if the password has not expired.
     * The account contains system and user-defined metadata.
     * 
     * @return the cloud account associated with the session.
     * 
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     */
    CloudAccount getAccount() throws ClientException, ServiceException;

    /**
     * Returns the object with the given name in the given container. A
     * <code>CloudObject</code> contains the metadata of the object.
     * 
     * In addition, the data input stream associated with this
     * <code>CloudObject</code> is made available as in-memory buffers (byte
     * arrays) that allow reading concurrently its content.
     * 
     * @param containerName name of the container that contains the object.
     *            Must be non-null. Cannot be empty.
     * @param objectName name of the object to be fetched.
     *            Must be non-null.
     *            Cannot be empty.
     * 
     * @return {@link CloudObject} corresponding to the object referenced by
     *         <code>objectName</code> in container <code>containerName</code>.
     * 
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails. This exception
     *                          is also thrown if the requested
     *                          object does not exist or if the requested
     *                          container does not exist.
     */
    CloudObject getObject(String containerName, String objectName) throws ClientException, ServiceException;

    /**
     * Checks if an object exists in the given container.
     * 
     * @param containerName name of the container that contains the object.
     *            Must be non-null. Cannot be empty.
     * @param objectName name of the {@link CloudObject} to be checked.
     *            Must be non-null.
     *            Cannot be empty.
     * @return true if the object exists and false otherwise
     * @throws ClientException if one or more parameter values are invalid
     * @throws ServiceException if a request fails.
     * 
     */
    boolean objectExists(String containerName, String objectName) throws ClientException, ServiceException;

    /**
     * Deletes the object referenced by <code>objectName</code> in the container
     * referenced by <code>containerName</code>. If the target object does not
     * exist or if the container does not exist, the operation is a no-operation
     * ( such events just pass silently).
     * 
     * <b>Warning</b> To be used with care as it can delete in seconds complex
     *                large data structure.
     * 
     * @param containerName name of the <code>CloudContainer</code> that
     *            contains the object that is to be deleted
     * @param objectName name of the <code>CloudObject</code> that is to be
     *            deleted
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException The service exception is thrown only during 
     *        an archive container operation when the archive container (with
     *        the same name) is marked for deletion but not yet actually
     *        deleted at that point. It means between the time an archive
     *        container delete operation completes and the time the archive
     *        container is deleted, the client cannot perform some operations
     *        on the container's objects.  The metadata of the objects can be
     *        retrieved, but the other operations, such as a data download or
     *        update, cannot be done. 
     */
    void deleteObject(String containerName, String objectName) throws ClientException, ServiceException;

  /**
   * Deletes a list of objects in a container.
   * It is equivalent to deleting the objects one by one with
   * <code>void deleteObject(String containerName, String objectName)
   * throws ClientException, ServiceException;</code>
   * <b>Warning</b> To be used with care as it can delete in seconds complex
   * large data structure.
   *
   * @param containerName name of the <code>CloudContainer</code> that contains
   *                      the objects that are to be deleted
   * @param objectNames names of the <code>CloudObject</code>s that are to be
   *                    deleted
   * @return the result of the delete operation.
   * @throws ClientException if one or more parameter values are invalid.
   * @throws ServiceException if a request fails.
   */

    DeleteObjectsResult deleteObjects(String containerName, List<String> objectNames) throws ClientException, ServiceException;

   /**
     * Sends a restore request for an archived object in an archive container.
     * To download an object from archive storage, you must first send a restore request
     * to change the object from archived status to restored status. After the
     * object status is changed to restored, you can download the object, for example with
     * {@link CloudClient#getObject(String containerName, String objectName) getObject}.
     * 
     * @param containerName name of the <code>CloudContainer</code> that contains
     *             the object to restore.
     * @param objectName name of the <code>CloudObject</code> that is to be restored.
     * @return   <code>ObjectRestoreJob</code> corresponding to this restore operation.
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     *                          Or if the archive container does not exist.
     *                          Or when the object of the archive container is not archived.
     */

    ObjectRestoreJob restoreObject(String containerName, String objectName) throws ClientException, ServiceException;

    /**
     * Returns the object IDs 
     * of the objects in the container <code>containerName</code> in the
     * identity domain pertaining to the session.
     * 
     * @param containerName name of the container for which we list all objects.
     *            Must be non-null. Cannot be empty.
     * @return list of object IDs that are in this container.
     * @throws ClientException  if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     * 
     */
    List<String> listObjects(String containerName) throws ClientException, ServiceException;

    /**
     * Returns the object IDs passing a condition
     * of the objects in the container <code>containerName</code> in the
     * identity domain pertaining to the session.
     * 
     * @param containerName name of the container for which we list all objects.
     *            Must be non-null. Cannot be empty.
     * @param requestConfig {@link ListObjectsRequestConfig#setPrefix(String)} Sets a prefix to
     *            return only objects beginning with a specific string.The default
     *            is null.  
     * @return list of object IDs that are in this container, filtered by condition.
     * @throws ClientException  if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     * 
     */
    List<String> listObjects(String containerName, ListObjectsRequestConfig requestConfig) throws ClientException, ServiceException;

    /**
     * Creates a Standard or Archive container with the given containerName.
     * The method is only accessible for the tenant owner.
     *
     * @param containerName to be created. Cannot be upper case, empty, or contain spaces, underscores, or slashes.
     * @param cloudStorageClass storage class of the container.
     * @return an instance of the {@link CloudContainer} that was created.
     * @throws ClientException if the container name is invalid.
     * @throws ServiceException if a request fails.
     */
    CloudContainer createContainer(String containerName, CloudStorageClass cloudStorageClass)
            throws ClientException, ServiceException;
    /**
     * Takes all creation settings in one CreateContainerRequestConfig. The container name rules
     * documented on the two-argument overload (not upper case, not empty, no spaces, underscores
     * or slashes) are the stated contract for container names.
     */
    CloudContainer createContainer(CreateContainerRequestConfig requestConfig) throws ClientException, ServiceException;

    /**
     * Creates an encrypted Standard or Archive container with the given containerName.
     * The method is only accessible for the tenant owner.
     * 
     * @param containerName to be created. Cannot be upper case, empty, or contain spaces, underscores or slashes.
     * @param cloudStorageClass storage class of the container.
     * @return an instance of the {@link CloudContainer} that was created.
     * @throws ClientException if the container name is invalid.
     * @throws ServiceException if a request fails.
     */
    CloudContainer createSSEEnabledContainer(String containerName, CloudStorageClass cloudStorageClass)
            throws ClientException, ServiceException;

    /**
     * Returns the container whose name is <code>containerName</code>, if any exists in
     * the identity domain pertaining to the session.
     * The container instance does not contain metadata. To get metadata, invoke the {@link CloudContainer#getMetadata()}
     * method of the container instance.
     * 
     * @param containerName the name of the container to be retrieved.
     * Must be non-null. Cannot be empty.
     * @return the container
     * @throws ClientException if one of the parameter is invalid.
     * @throws ServiceException if a request fails.
     *                        Or if the specified container cannot  be found.
     *                        Or if containerName is upper case.
     */
    CloudContainer getContainer(String containerName) throws ClientException, ServiceException;

    /**
     * Checks whether a container exists in the identity domain pertaining to the session.
     * 
     * @param containerName  name of container to look for. Must be non-null.
     *                        Cannot be empty.
     * @return true iff container exists in the specific identity domain associated with session and false otherwise
     *             
     * @throws ClientException if one of the parameter is invalid.
     * @throws ServiceException if a request fails.
     */
    boolean containerExists(String containerName) throws ClientException, ServiceException;    

    /**
     * Deletes a container.
     * It is equivalent to deleting the container with <code>void forceDeleteContainer(String
     * containerName) throws ClientException, ServiceException</code> when associated object storage segments exist.
     * <b>Warning</b> To be used with care as it can delete in seconds complex
     *                large data structure.
     * 
     * @param containerName name of the container to be deleted. Must be non-null. 
     *                        Cannot be empty.
     * @throws ClientException if one of the parameter is invalid.
     * @throws ServiceException if a request fails.
     */
    void deleteContainer(String containerName) throws ClientException, ServiceException;

    /**
     * Deletes a container and associated object storage segments.
     * <b>Warning</b> To be used with care as it can delete in seconds complex
     *                large data structure.
     *
     * @param containerName name of the container to be deleted. Must be performed by container owner.
     * @throws ClientException if the parameter is invalid.
     * @throws ServiceException if a request fails.
     */
    void forceDeleteContainer(String containerName) throws ClientException, ServiceException;

    /**
     * Lists all the containers in the identity domain pertaining to the
     * session.
     * 
     * @return list of container names containers contained in this identity
     *         domain and pertaining to the session
     * @throws ClientException if a parameter is invalid.    
     * @throws ServiceException if the request fails.
     */
    List<String> listContainers() throws ClientException, ServiceException;

    /**
     *
     * Lists the replication policies associated with the cloud account for the authenticated session.
     *
     * @return list of replication policies associated with the cloud account. Empty if the cloud account has no policies.
     * @throws ClientException if a parameter is invalid.
     * @throws ServiceException if a request fails.
     */
    List<ReplicationPolicy> getReplicationPolicies() throws ClientException, ServiceException;

    /**
     * Returns the container names of all the containers in the identity domain pertaining to the
     * session that match the given filtering conditions.
     * 
     * @param requestConfig request configuration
     *                      {@link ListContainersRequestConfig#setPrefix(String)} Sets a prefix to
     *                      return only containers beginning with a specific string.The default
     *                      is null.  
     *                      {@link ListContainersRequestConfig#setStorageClass(CloudStorageClass)} Sets the storage class
     *                      of containers to be listed. The default is null.  
     *                      null returns every container.
     * @return list of container names satisfying the given conditions.
     * @throws ClientException if a parameter is invalid.
     * @throws ServiceException if the request fails.
     */
    List<String> listContainers(ListContainersRequestConfig requestConfig) throws ClientException, ServiceException;

    /**
     * Returns the restore job information for the object with the specified name, if it has been restored via a
     * restore operation and the restore information has not expired.
     *
     * @param containerName name of the container that contains the object.
     *                                      Must be non-null. Cannot be empty.
     * @param objectName name of the object for which to get the restore information.
     *                            Must be non-null. Cannot be empty.
     *
     *
     * @return the object restore job information.
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     *                        The ServiceException with status code 404 is thrown
     *                        if the corresponding object does not exist.
     */
    ObjectRestoreJob getObjectRestoreJob(String containerName, String objectName) throws ClientException,
            ServiceException;

    /**
     * Updates the metadata of an object.
     * It is equivalent to the <b>HTTP POST</b> REST operation in the object storage legacy API.
     * 
     * @param containerName name of the container that contains the object.
     *                      Must be non-null. Cannot be empty.
     * @param objectName name of the object to be affected.
     *                   Must be non-null. Cannot be empty.
     * @param metadata map of <code>User-Defined</code> Metadata
     *                 metadata can be null to denote no metadata to
     *                 be added or modified.
     *                 If the Metadata contains Extra Metadata in it,
     *                 they can not be merged in the same request.
     * @param extraMetadata map of <code>Extra Metadata</code> 
     *                      extraMetadata can be null to denote no metadata to 
     *                      be added or modified.
     *                      Extra Metadata can not be merged with 
     *                      other User Defined Metadata in the same request
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     */
    void setObjectMetadata(String containerName,
                        String objectName,
                        Map<String, String> metadata,
                        Map<String, String> extraMetadata) throws ClientException, ServiceException;

    /**
     * Updates the metadata of an object by merging with the existing metadata.
     * <b>Use this API with care</b> as it has  a performance cost.
     * 
     * If the Object's <code>metadata</code> and <code>extraMetadata</code> are null
     * (this can happen when the user create the object uploading
     * a byte array with null metadata), the API  <code>setObjectMetadata</code> 
     * is used instead to set <code>Extra Metadata</code>.
     * 
     * @param containerName name of the container that contains the object.
     *                      Must be non-null. Cannot be empty.
     * @param objectName name of the object to be affected.
     *                      Must be non-null. Cannot be empty.
     * @param metadata map of <code>User-Defined</code> Metadata.
     *                  metadata can be null to denote no metadata to
     *                  be added or modified.
     *                  If the Metadata contains Extra Metadata in it,
     *                  they can not be merged in the same request.
     * @param extraMetadata map of <code>Extra Metadata</code>. 
     *                      extraMetadata can be null to denote no metadata
     *                      to be added or modified.
     *                      Extra Metadata can not be merged with other User
     *                      Defined Metadata in the same request
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if the request fails.
     */
    void updateObjectMetadata(String containerName,
                        String objectName,
                        Map<String, String> metadata,
                        Map<String, String> extraMetadata) throws ClientException, ServiceException;


    /**
     * Updates a container's metadata.
     * It is equivalent to the <b>HTTP POST</b> REST operation in the object storage legacy API.
     * 
     * @param containerName name of the container to be affected. Must be non-null. 
     *                      Cannot be empty.
     * @param metadata map of <code>User-Defined</code> Metadata
     *                 metadata can be null to denote no metadata to
     *                 be added, or modified.
     *                 If the Metadata contains Extra Metadata in it,
     *                 they can not be merged in the same request. 
     * @param extraMetadata map of <code>ExtraMetadata</code> metadata
     *                      extraMetadata can be null to denote no metadata to 
     *                      be added or modified.
     *                      Extra Metadata can not be merged with other User
     *                      Defined Metadata in the same request 
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     */
    void updateContainerMetadata(String containerName, Map<String,String> metadata,
                        Map<String,String> extraMetadata)
        throws ClientException, ServiceException ;

     /**
     * Updates the account-level metadata.<b>This requires tenancy admin role.</b>
     * It is equivalent to the <b>HTTP POST</b> REST operation in the object storage legacy API.
     * 
     * @param metadata map of <code>User-Defined</code> Metadata
     *                 metadata can be null to denote no metadata to
     *                 be added or modified.
     *                 The new metadata will be merged with the existing metadata.
     *                 If the Metadata contains Extra Metadata in it,
     *                 they can not be merged in the same request.
     * @param extraMetadata map of <code>Extra Metadata</code> 
     *                      extraMetadata can be null to denote no metadata to 
     *                      be added or modified.
     *                      The new metadata will be merged with the existing metadata.
     *                      Extra Metadata can not be merged with other User
     *                      Defined Metadata in the same request 
     * @throws ClientException if one or more parameter values are invalid.
     * @throws ServiceException if a request fails.
     */
         void updateAccountMetadata(Map<String,String> metadata, 
                                    Map<String,String> extraMetadata) throws ClientException, 
                                                                                ServiceException ;
    /**
     * Copies an object. It calls the Object Storage Segments API if the source 
     * object is archived or a dynamic large object. 
     * @param sourceContainerName represents container name of 
     *          the object to be copied.
     *          Must be non-null. Cannot be empty.
     * @param sourceObjectName represents the object to be copied.
     *          Must be non-null. Cannot be empty.
     * @param destContainerName destination container name.
     *          Must be non-null. Cannot be empty.
     * @param destObjectName destination object name.
     *          Must be non-null. Cannot be empty.
     * @param requestConfig request configuration.
     * @return  <code>CloudObject</code> corresponding to the destination object.
     * @throws ClientException if a parameter is invalid.
     * @throws ServiceException if the request fails.
     *                        The ServiceException with status code >= 403 is thrown 
     *                        if the corresponding source container
     *                        or the object inside the source container don't exist.
     */
    CloudObject copyObject(final String sourceContainerName,
                                                final String sourceObjectName,
                                                final String destContainerName,
                                                final String destObjectName,
                                                CopyObjectRequestConfig requestConfig) throws ClientException, 
                                                                                             ServiceException;


    /**
     * Copies an object with default request configuration using DUPLICATE mode. It calls the Object Storage Segments API 
     * if the source object is archived or a dynamic large object.
     * @param sourceContainerName represents container name of
     *          the object to be copied.
     *          Must be non-null. Cannot be empty.
     * @param sourceObjectName represents the object to be copied.
     *          Must be non-null. Cannot be empty.
     * @param destContainerName destination container name.
     *          Must be non-null. Cannot be empty.
     * @param destObjectName destination object name.
     *          Must be non-null. Cannot be empty.
     * @return  <code>CloudObject</code> corresponding to this destination object.
     * @throws ClientException if a parameter is invalid.
     * @throws ServiceException if the request fails.
     *                        The ServiceException with status code >= 403 is thrown
     *                          if the corresponding source container
     *                          or the object inside the source container don't exist.
     */
    CloudObject copyObject(String sourceContainerName,
			   String sourceObjectName,
			   String destContainerName,
			   String destObjectName) throws ClientException,  ServiceException;



    /**
     * Enables user to create a new container replication policy
     * or edit an existing container replication policy.
     *
     * @param containerName name of the originating container for the new policy.
     * @param requestConfig {@link ContainerReplicationPolicyRequestConfig} Request configuration
     *                      {@link ContainerReplicationPolicyRequestConfig#setDestinationRegion} sets the Oracle Storage Cloud Service
     *                      destination region where the replica copy will be stored.
     *                      This is a required field to create a new container replication policy.
     *                      {@link ContainerReplicationPolicyRequestConfig#setDestinationContainer(String)} sets the optional destination container.
     *                      Default is null.
     *<p>
     * <b>Note:</b> Enabling replication in the destination container must be done outside of this API to turn on automatic replication.
     * The Retrieve Policies API can be used to retrieve the destination container and destination account. Replicated objects will be
     * encrypted in the destination container, if encryption is enabled.
     * </p>
     * @throws ClientException if a parameter is invalid.
     * @throws ServiceException if the request fails.
     *
     */
    void setContainerReplicationPolicy(String containerName, ContainerReplicationPolicyRequestConfig requestConfig)
            throws ClientException, ServiceException;

    /**
     * Returns the container replication policy that has a source container name matching the given containerName.
     * If the the origin container is being replicated to multiple destination containers, then all policies are
     * returned with the same source container name.
     * null will be returned if no policies exist that have a matching source container name.
     *
     * @param containerName name of the source container to obtain the policies for.
     *
     * @return ContainerReplicationPolicy with source container name matching the containerName
     * @throws ClientException if a parameter is invalid.
     * @throws ServiceException if the request fails.
     *
     */
    ContainerReplicationPolicy getContainerReplicationPolicy(String containerName) throws ClientException, ServiceException;

}
