// Facade over metadata-extractor Metadata (final): holds the real one.
package lib;

import com.drew.metadata.Directory;
import com.drew.metadata.exif.ExifIFD0Directory;

public class Metadata {

    final com.drew.metadata.Metadata metadata;

    public Metadata() {
        this(new com.drew.metadata.Metadata());
    }

    Metadata(com.drew.metadata.Metadata metadata) {
        this.metadata = metadata;
    }

    public <T extends Directory> void addDirectory(T directory) {
        metadata.addDirectory(directory);
    }

    /**
     * The first directory of the type. The readers fill in the library's ExifIFD0Directory, so a
     * request for this package's ExifIfd0Directory gets a copy of that one.
     */
    @SuppressWarnings("unchecked")
    public <T extends Directory> T getDirectory(Class<T> type) {
        if (type == ExifIfd0Directory.class) {
            ExifIFD0Directory exif = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            return exif == null ? null : (T) new ExifIfd0Directory(exif);
        }
        return metadata.getFirstDirectoryOfType(type);
    }
}
