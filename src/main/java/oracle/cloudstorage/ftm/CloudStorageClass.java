package oracle.cloudstorage.ftm;

/**
 * <code>CloudStorageClass</code> is an available storage class for containers. 
 * 
 * <b>Standard</b> is the default storage class
 * for containers. A container of this type can store one or more data
 * objects.
 * 
 * <b>Archive</b> is a storage class organizing and consolidating 
 * large sets of objects, such as a music collection for example. 
 * Archived objects must be restored before they can be downloaded.
 */

public enum CloudStorageClass {
    /**
     * The constants are in mixed case, so name() and toString() yield "Standard" and "Archive"
     * exactly as written here.
     */
    Standard,  // Designates a container classified in the standard storage class.
    Archive    // Designates a container classified in the archive storage class.
}
