package oracle.cloudstorage.ftm;

import oracle.cloudstorage.ftm.exception.InvalidSegmentSize;
import oracle.cloudstorage.ftm.internal.CloudConfigParams;
import oracle.cloudstorage.ftm.internal.FtmConfigParams;

/**
 * The {@code UploadConfig} class contains configuration related to upload
 * operations managed by FileTransferManager. This includes the maximum no.of
 * threads for parallel segment uploads, segment size, storage class for segment
 * objects, target storage container for segments etc. These configurations can
 * be specified when {@code FileTransferManager} object is created and these
 * configurations apply to all future upload operations performed using this
 * object.
 *
 * @see FileTransferManager
 *
 */
public class UploadConfig extends TransferConfig {
    /**
     * Default is 200 MiB, which is 209,715,200 bytes.
     */
    private long segmentSize = FtmConfigParams.DEFAULT_SEGMENT_SIZE;
    private CloudStorageClass storageClass = CloudStorageClass.Standard;
    /**
     * Null until it is set; no default container is chosen in this class.
     */
    private String segmentsContainer;
    private boolean overwrite = true;
    private boolean excludeHiddenFiles;

    public UploadConfig() {

    }

    /**
     * Fields are assigned directly, so segmentSize skips the range check that setSegmentSize
     * enforces, and storageClass may end up null.
     */
    public UploadConfig(int maxThreadsPerLargeObjectTransfer,
            long segmentSize,
            CloudStorageClass storageClass,
            String segmentsContainer,
            boolean overwrite) {
        super(maxThreadsPerLargeObjectTransfer);
        this.segmentSize = segmentSize;
        this.storageClass = storageClass;
        this.segmentsContainer = segmentsContainer;
        this.overwrite = overwrite;
    }

    /**
     * Leaves the thread limit at whatever the no-argument TransferConfig constructor sets.
     */
    public UploadConfig(long segmentSize,
            CloudStorageClass storageClass,
            String segmentsContainer,
            boolean overwrite) {
        this.segmentSize = segmentSize;
        this.storageClass = storageClass;
        this.segmentsContainer = segmentsContainer;
        this.overwrite = overwrite;
    }

    public UploadConfig(long segmentSize,
            CloudStorageClass storageClass,
            String segmentsContainer,
            boolean overwrite,
            boolean excludeHiddenFiles) {
        // Chains to the four-argument form, then sets the one extra field.
        this(segmentSize, storageClass, segmentsContainer, overwrite);
        this.excludeHiddenFiles = excludeHiddenFiles;
    }

    /**
     * Get the segment size in bytes.
     * <p>
     * It is used when uploading an object exceeding the threshold by
     * {@code FileTransferManager.upload(UploadSpecification)}, the segment size
     * in bytes is an important factor in determining maximum possible file size
     * as well as the performance.
     *
     * @return the segment size in bytes.
     */
    public long getSegmentSize() {
        return segmentSize;
    }

    /**
     * Set the segment size in bytes.
     * <p>
     * It is used when uploading an object exceeding the threshold by
     * {@code FileTransferManager.upload(UploadSpecification)}, the segment size
     * in bytes is an important factor in determining maximum possible file size
     * as well as the performance.
     *
     * @param segmentSize
     *            the segment size in bytes, from 1 MiB to 5 GiB.
     *
     * @throws InvalidSegmentSize
     *             If segment size is out of range.
     */
    public void setSegmentSize(long segmentSize) {
        // Both bounds are inclusive: 1,048,576 up to 5,368,709,122 bytes, which is two bytes over
        // 5 GiB.
        if ((segmentSize >= CloudConfigParams.SLO_MIN_SEGMENT_SIZE) && (segmentSize <= CloudConfigParams.SWIFT_MAX_FILE_SIZE)) {
            this.segmentSize = segmentSize;
        } else {
            // On rejection the stored size stays unchanged. The exception carries the labels "1
            // MiB" and "5 GiB", not the exact byte limits.
            throw new InvalidSegmentSize("1 MiB", "5 GiB");
        }
    }

    /**
     * Get the storage class in which objects will be stored.
     * <p>
     * Valid values are "Standard", "Archive".
     * <p>
     * "Standard": Standard Storage allows to store frequently accessed data
     * with low latency, and high throughput performance.
     * <p>
     * "Archive": Object will be archived and stored at a lower level of
     * redundancy than standard storage. You need to restore the object before
     * you can access or download it.
     * <p>
     * This setting is applied to segment objects uploaded to storage. The
     * manifest object or the pseudo-directory marker object should have same
     * storage class as the container.
     *
     * @return the storage class value.
     */
    public CloudStorageClass getStorageClass() {
        return storageClass;
    }

    /**
     * Set the storage class in which objects will be stored.
     * <p>
     * Valid values are "Standard", "Archive".
     * <p>
     * "Standard": Standard Storage allows to store frequently accessed data
     * with low latency, and high throughput performance.
     * <p>
     * "Archive": Object will be archived and stored at a lower level of
     * redundancy than standard storage. You need to restore the object before
     * you can access or download it.
     * <p>
     * This setting is applied to segment objects uploaded to storage. The
     * manifest object or the pseudo-directory marker object should have same
     * storage class as the container.
     *
     * @param storageClass
     *            the storage class value to set.
     */
    public void setStorageClass(CloudStorageClass storageClass) {
        this.storageClass = storageClass;
    }

    /**
     * Find whether to allow the upload to overwrite the existing object.
     * <p>
     * This is default option. Set Uploadconfig.setOverwrite to false to disable
     * overwriting the object.
     *
     * @return True if objects should be overwritten, false otherwise.
     */
    public boolean isOverwrite() {
        return overwrite;
    }

    /**
     * Sets whether to overwrite the existing object.
     * <p>
     * By default the transfer manager will overwrite the existing objects. If
     * set it to false the system will throw {@code ObjectExists} exception if
     * the object already exists.
     *
     * @param overwrite
     *            true to allow overwriting objects, false otherwise.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Get Container where objects will be stored. The name should follow the
     * container naming rules.
     *
     * @return the segment container's name.
     */
    public String getSegmentsContainer() {
        return segmentsContainer;
    }

    /**
     * Set Container where objects will be stored. The name should follow the
     * container naming rules.
     *
     * @param segmentsContainer
     *            the segment container's name.
     */
    public void setSegmentsContainer(String segmentsContainer) {
        this.segmentsContainer = segmentsContainer;
    }

    /**
     * False unless set by the five-argument constructor or by the setter.
     */
    public boolean isExcludeHiddenFiles() {
        return excludeHiddenFiles;
    }

    public void setExcludeHiddenFiles(boolean excludeHiddenFiles) {
        this.excludeHiddenFiles = excludeHiddenFiles;
    }

    /**
     * Delegates to TransferConfig. Every field declared here is a primitive, an enum or a String.
     */
    @Override
    public Object clone() {
        return super.clone();
    }

}
