package oracle.cloudstorage.ftm;

/**
 * 
 * DownloadConfig specifies the parameters for downloads. The
 * configuration settings include the maximum number of transfer threads to use 
 * for each large object and whether only restored archived objects are downloaded.
 * 
 * By default, this class  configures 10 threads per large
 * object.  The maximum number of threads
 * per transfer is configurable.
 * 
 *
 */
public class DownloadConfig extends TransferConfig {
	
    /**
     * Defaults to false, so any archived object is downloaded whatever its restore status until
     * the flag is set.
     */
    private boolean downloadRestoredObjectOnly;
	/**
	 * Constructs a new DownloadConfig object.
	 * 
         * @param maxThreadsPerLargeObjectTransfer Maximum
         *	   number of threads that can be used for each
         *	   large object transfer. Valid values range from
         *	   1 to 200 threads. The default is 10 threads
         *	   per transfer.
	 * 
	 */
	public DownloadConfig(int maxThreadsPerLargeObjectTransfer) {
           // The superclass setter enforces the 1 to 200 range, so values such as 0 or 201 throw
           // IllegalArgumentException here.
           super(maxThreadsPerLargeObjectTransfer);
	}

    /**
     * Constructs a new DownloadConfig object with
     *	 the default 10 threads per transfer.
     */
    public DownloadConfig() {
    	
    }
    /**

     * Gets the DownloadRestoredObjectOnly flag value.
     * The DownloadRestoredObjectOnly flag specifies whether only objects from archive containers with restore
     * status RESTORED can be downloaded. When an archived object is restored, its status
     * changes from ARCHIVED to RESTORED.
     * Refer to the <code>setDownloadRestoredObjectOnly</code> method.
     * @return DownloadRestoredObjectOnly flag
     */
    public boolean isDownloadRestoredObjectOnly() {
    	
    	return downloadRestoredObjectOnly;
    }
     
    /**
     * Sets the DownloadRestoredObjectOnly flag value.
     * The DownloadRestoredObjectOnly flag specifies whether only objects from Archive containers with restore
     * status being RESTORED can be downloaded. When an archived object is restored, its status
     * changes from ARCHIVED to RESTORED. The default value of this flag is <code>false</code>, which means that
     * any archived object can be downloaded, regardless of its restore status.
     * @param downloadRestoredObjectOnly  <code>true</code> to download only archived objects
     * that have been restored.
     */
    public void setDownloadRestoredObjectOnly(boolean downloadRestoredObjectOnly) {
    	
    	this.downloadRestoredObjectOnly = downloadRestoredObjectOnly;
    }
}
