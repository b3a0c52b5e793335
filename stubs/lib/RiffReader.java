// Facade over metadata-extractor RiffReader.
package lib;

import com.drew.imaging.riff.RiffProcessingException;

import java.io.IOException;

public class RiffReader extends com.drew.imaging.riff.RiffReader {

    public void process(com.drew.lang.SequentialReader reader, com.drew.imaging.riff.RiffHandler handler)
            throws RiffProcessingException, IOException {
        processRiff(reader, handler);
    }
}
