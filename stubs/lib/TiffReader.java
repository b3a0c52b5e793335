// Facade over metadata-extractor TiffReader.
package lib;

import com.drew.imaging.tiff.TiffHandler;
import com.drew.imaging.tiff.TiffProcessingException;
import com.drew.lang.RandomAccessReader;

import java.io.IOException;

public class TiffReader extends com.drew.imaging.tiff.TiffReader {

    public void process(RandomAccessReader reader, TiffHandler handler, int tiffHeaderOffset)
            throws TiffProcessingException, IOException {
        processTiff(reader, handler, tiffHeaderOffset);
    }
}
