// Facade over metadata-extractor PcxReader.
package lib;

public class PcxReader extends com.drew.metadata.pcx.PcxReader {
}
