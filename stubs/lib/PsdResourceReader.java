// Facade over metadata-extractor PhotoshopReader (the image resource blocks of a PSD).
package lib;

import com.drew.metadata.photoshop.PhotoshopReader;

public class PsdResourceReader extends PhotoshopReader {

    public void extract(com.drew.lang.SequentialReader reader, int length, Metadata metadata) {
        extract(reader, length, metadata.metadata);
    }
}
