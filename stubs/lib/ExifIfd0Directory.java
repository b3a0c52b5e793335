// Facade over metadata-extractor ExifIFD0Directory, with the orientation getter.
package lib;

import com.drew.metadata.Directory;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;

public class ExifIfd0Directory extends ExifIFD0Directory {

    ExifIfd0Directory(Directory source) {
        for (Tag tag : source.getTags()) {
            setObject(tag.getTagType(), source.getObject(tag.getTagType()));
        }
    }

    /**
     * The EXIF orientation (1 to 8); 1 when the tag is absent.
     */
    public int getOrientation() {
        Integer orientation = getInteger(TAG_ORIENTATION);
        return orientation == null ? 1 : orientation;
    }
}
