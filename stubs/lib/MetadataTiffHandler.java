// Facade over metadata-extractor ExifTiffHandler, filling a lib.Metadata.
package lib;

import com.drew.metadata.exif.ExifTiffHandler;

public class MetadataTiffHandler extends ExifTiffHandler {

    /**
     * The boolean (a thumbnail flag of older library versions) has no counterpart and is not
     * read.
     */
    public MetadataTiffHandler(Metadata metadata, boolean unused) {
        super(metadata.metadata, null, 0);
    }
}
