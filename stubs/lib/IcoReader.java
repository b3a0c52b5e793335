// Facade over metadata-extractor IcoReader.
package lib;

public class IcoReader extends com.drew.metadata.ico.IcoReader {

    public void process(com.drew.lang.SequentialReader reader, Metadata metadata) {
        extract(reader, metadata.metadata);
    }
}
