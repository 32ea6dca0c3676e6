// Stand-in for the object-storage client library: archive formats of extract-archive.
package oracle.cloudstorage.api.put;

/** Archive formats; {@link #getValue()} is the {@code extract-archive} query value. */
public enum ArchiveFormat {
    tar("tar"), gz("tar.gz"), bz2("tar.bz2");

    private final String value;

    ArchiveFormat(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
