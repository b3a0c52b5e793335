// Facade over metadata-extractor JpegMetadataReader.
package lib;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;

import java.io.IOException;
import java.io.InputStream;

public class JpegReader {

    public static Metadata read(InputStream in) throws JpegProcessingException, IOException {
        return new Metadata(JpegMetadataReader.readMetadata(in));
    }
}
