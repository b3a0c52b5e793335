// Facade over metadata-extractor PsdHeaderDirectory.
package lib;

public class PsdDirectory extends com.drew.metadata.photoshop.PsdHeaderDirectory {
}
