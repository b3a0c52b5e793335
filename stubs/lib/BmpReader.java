// Facade over metadata-extractor BmpReader.
package lib;

public class BmpReader extends com.drew.metadata.bmp.BmpReader {
}
