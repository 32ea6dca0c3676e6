package oracle.cloudstorage.ftm;

/**
 * 
 * ArchiveRestoreStatus indicates whether an object is in archive
 * storage or restored from archive storage.
 * 
 * If an object is stored in the archive storage class, its status
 * is {@link ArchiveRestoreStatus#ARCHIVED}. A restored archived
 * object has a restore status of {@link ArchiveRestoreStatus#RESTORED}.
 * If an object is archived and being restored, its restore status is
 * {@link ArchiveRestoreStatus#INPROGRESS}.
 * 
 */

public enum ArchiveRestoreStatus {
    /**
     * Declaration order fixes ordinal(): ARCHIVED is 0, RESTORED is 1, INPROGRESS is 2. Reordering
     * changes any value that relies on ordinals.
     */
    ARCHIVED,  
    RESTORED, 
    INPROGRESS
}
