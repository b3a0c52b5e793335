// Facade over metadata-extractor PsdReader. disableChecks stands for the reader's assertion
// switch: true when assertions are off.
package lib;

public class PsdReader extends com.drew.metadata.photoshop.PsdReader {

    public static boolean disableChecks = !PsdReader.class.desiredAssertionStatus();
}
