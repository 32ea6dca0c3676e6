package oracle.cloudstorage.ftm.internal;

/**
 * Class CloudConfigParams defines the constants used in the cloud
 *  deployment
 */
public class CloudConfigParams {
    
    /*
     * Constants to represent various limits or thresholds on Objects
     */
    public static final long SWIFT_MAX_FILE_SIZE = 5368709122L;
    /**
     * The listing limits count entries, while the size limits below are in bytes: 1048576 is 1 MiB
     * and 2097152 is 2 MiB.
     */
    public static final int SWIFT_ACCOUNT_LISTING_LIMIT = 10000;
    public static final int SWIFT_CONTAINER_LISTING_LIMIT = 10000;
    public static final int SWIFT_MAX_OBJECT_NAME_LENGTH = 1024;
    public static final int SWIFT_MAX_CONTAINER_NAME_LENGTH = 256;
    public static final int SLO_MAX_MANIFEST_SEGMENTS = 2048;
    public static final int SLO_MIN_SEGMENT_SIZE = 1048576;
    public static final int SLO_MAX_MANIFEST_SIZE = 2097152;
    
}
