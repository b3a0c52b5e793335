// Facade over metadata-extractor RandomAccessStreamReader.
package lib;

import java.io.InputStream;

public class RandomAccessStreamReader extends com.drew.lang.RandomAccessStreamReader {

    public RandomAccessStreamReader(InputStream stream) {
        super(stream);
    }
}
