/*
 * Holds the state of the job that restores one archived object, identified by container, object
 * and job id: its status, progress, start and end times, object ETag and expiration, and segment
 * counts. The archive restore status of the object is kept in its own field beside the job status.
 * All setters store values without checks, so the completed flag, the percentage and the segment
 * counts are never reconciled with each other.
 */
package oracle.cloudstorage.ftm.model;

import oracle.cloudstorage.ftm.ArchiveRestoreStatus;

/**
 * The restore job of an archived object: its progress, status, times and segment counts, plus
 * the archive restore status of the object.
 */
public class ObjectRestoreJob {

    private String containerName;
    private String objectName;
    private String jobId;
    private RestoreJobStatus jobStatus;
    /**
     * Set independently of jobStatus and completedPercentage; a caller must keep them in step.
     */
    private boolean completed;
    /**
     * No range is enforced here, so values outside 0..100 are kept as given.
     */
    private int completedPercentage;
    /** Epoch milliseconds; 0 when unknown. */
    private long startTime;
    /** Epoch milliseconds; 0 while the job runs or when unknown. */
    private long endTime;
    private String objectEtag;
    /**
     * Stored as a long with no unit fixed here, unlike the start and end times.
     */
    private long objectExpiration;
    /**
     * Nothing checks that restoredSegments stays at or below totalSegments.
     */
    private int restoredSegments;
    private int totalSegments;
    /**
     * Kept apart from jobStatus and set on its own.
     */
    private ArchiveRestoreStatus archiveRestoreStatus;

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public RestoreJobStatus getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(RestoreJobStatus jobStatus) {
        this.jobStatus = jobStatus;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getCompletedPercentage() {
        return completedPercentage;
    }

    public void setCompletedPercentage(int completedPercentage) {
        this.completedPercentage = completedPercentage;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 0 can mean either a running job or an unknown end, so callers should check jobStatus or
     * completed too.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getObjectEtag() {
        return objectEtag;
    }

    public void setObjectEtag(String objectEtag) {
        this.objectEtag = objectEtag;
    }

    public long getObjectExpiration() {
        return objectExpiration;
    }

    public void setObjectExpiration(long objectExpiration) {
        this.objectExpiration = objectExpiration;
    }

    public int getRestoredSegments() {
        return restoredSegments;
    }

    public void setRestoredSegments(int restoredSegments) {
        this.restoredSegments = restoredSegments;
    }

    public int getTotalSegments() {
        return totalSegments;
    }

    public void setTotalSegments(int totalSegments) {
        this.totalSegments = totalSegments;
    }

    public ArchiveRestoreStatus getArchiveRestoreStatus() {
        return archiveRestoreStatus;
    }

    public void setArchiveRestoreStatus(ArchiveRestoreStatus archiveRestoreStatus) {
        this.archiveRestoreStatus = archiveRestoreStatus;
    }

    @Override
    public String toString() {
        // Prints every field, including both status values.
        return "ObjectRestoreJob [containerName=" + containerName + ", objectName=" + objectName
            + ", jobId=" + jobId + ", jobStatus=" + jobStatus + ", completed=" + completed
            + ", completedPercentage=" + completedPercentage + ", startTime=" + startTime + ", endTime="
            + endTime + ", objectEtag=" + objectEtag + ", objectExpiration=" + objectExpiration
            + ", restoredSegments=" + restoredSegments + ", totalSegments=" + totalSegments
            + ", archiveRestoreStatus=" + archiveRestoreStatus + "]";
    }
}
