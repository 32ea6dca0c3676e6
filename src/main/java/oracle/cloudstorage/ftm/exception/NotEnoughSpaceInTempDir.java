/*
 * Reports that the temporary directory lacks room, carrying the path and the required and
 * available byte counts both in the message and in final fields.
 */
package oracle.cloudstorage.ftm.exception;

/**
 * The {@code NotEnoughSpaceInTempDir} class is thrown when there is not enough
 * space in temporary directory. This Exception is deprecated.
 */
@Deprecated
public class NotEnoughSpaceInTempDir extends ClientException {
    private static final long serialVersionUID = 1L;
    private final long requiredSpace;
    private final long availableSpace;
    private final String tempDirPath;

    public NotEnoughSpaceInTempDir(String tempDirPath, long requiredSpace,
            long availableSpace) {
        // Both counts print as raw bytes, so 1048576 required and 524288 available reads "Required
        // space: 1048576 bytes. Available space: 524288 bytes."
        super("Not enough space is available in temporary directory " + tempDirPath
                + ". Required space: " + requiredSpace + " bytes. Available space: "
                + availableSpace + " bytes.");
        this.tempDirPath = tempDirPath;
        this.requiredSpace = requiredSpace;
        this.availableSpace = availableSpace;
    }

    public long getRequiredSpace() {
        return requiredSpace;
    }

    public long getAvailableSpace() {
        return availableSpace;
    }

    public String getTempDirPath() {
        return tempDirPath;
    }

}
