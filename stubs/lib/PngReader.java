// Facade over metadata-extractor PngMetadataReader (reads the eXIf chunk too).
package lib;

import com.drew.imaging.png.PngMetadataReader;
import com.drew.imaging.png.PngProcessingException;

import java.io.IOException;
import java.io.InputStream;

public class PngReader {

    public static Metadata read(InputStream in) throws PngProcessingException, IOException {
        return new Metadata(PngMetadataReader.readMetadata(in));
    }
}
