/*
 * Constants shared by the transfer manager: the user-agent API name, the segment container suffix,
 * the request chunk size, thread pool sizes and segmentation limits.
 */
package oracle.cloudstorage.ftm.internal;

public class FtmConfigParams {

	public static final String REST_HEADER_API_NAME = "Oracle-FTMAPI";
	public static final String DEFAULT_SEGMENT_CONTAINER_POSTFIX = "_segments";
	/**
	 * 65536 bytes; FtmSession sets this as the chunk size of every session it configures from a
	 * manager config.
	 */
	public static final int CHUNK_SIZE_IN_BYTES = 64 * 1024;
	public static final int FTM_MAX_DATA_TRANSFER_THREADS = 200;
	public static final int FTM_DEFAULT_DATA_TRANSFER_THREADS = 25;
	public static final int FTM_DEFAULT_MANIFEST_THREADS = 10;
	public static final int FTM_DEFAULT_MAX_THREADS_PER_LARGE_OBJECT_TRANSFER = 10;
	public static final int FTM_DEFAULT_MAX_THREADS_PER_MULTIOBJECT_DELETE = 10;

	/**
	 * 209715200 bytes, which still fits in an int.
	 */
	public static final int DEFAULT_SEGMENT_SIZE = 200 * 1024 * 1024;
	public static final long MAX_FILE_SIZE = 10995116277760L;// 10TB
	public static final int MAX_SEGMENTS = 2048;
    public static final String FTM_API_HOME_DIR = ".oscs/ftm";

}
