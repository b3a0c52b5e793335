// Facade over metadata-extractor GifReader.
package lib;

public class GifReader extends com.drew.metadata.gif.GifReader {
}
