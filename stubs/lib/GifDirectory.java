// Facade over metadata-extractor GifHeaderDirectory.
package lib;

public class GifDirectory extends com.drew.metadata.gif.GifHeaderDirectory {
}
