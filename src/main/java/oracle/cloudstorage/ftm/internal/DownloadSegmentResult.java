package oracle.cloudstorage.ftm.internal;

/**
 * The outcome of one segment download: the segment, its ETag and whether it was stored intact.
 */
public class DownloadSegmentResult {

    private String segmentsContainer;
    private String object;
    private String eTag;
    private boolean downloadResult;

    public DownloadSegmentResult(String segmentsContainer, String object) {
        this.segmentsContainer = segmentsContainer;
        this.object = object;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public boolean isDownloadResult() {
        return downloadResult;
    }

    public void setDownloadResult(boolean downloadResult) {
        this.downloadResult = downloadResult;
    }
}
