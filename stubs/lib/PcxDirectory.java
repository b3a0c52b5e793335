// Facade over metadata-extractor PcxDirectory.
package lib;

public class PcxDirectory extends com.drew.metadata.pcx.PcxDirectory {
}
