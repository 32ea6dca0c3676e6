/*
 * Names the three supported archive formats; toString returns each one's extension string, such as
 * tar.gz.
 */
package oracle.cloudstorage.ftm.model;

/**
 * Various archive format enumerations.
 *
 */
public enum ArchiveFileFormat {
    TAR("tar"),
    TAR_GZ("tar.gz"),
    TAR_BZ2("tar.bz2");

    public final String format;

    private ArchiveFileFormat(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return this.format;
    }
} // enum ArchiveFileFormat
