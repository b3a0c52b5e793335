// Facade over metadata-extractor BmpHeaderDirectory.
package lib;

public class BmpDirectory extends com.drew.metadata.bmp.BmpHeaderDirectory {
}
