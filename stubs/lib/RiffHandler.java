// Facade over metadata-extractor WebpRiffHandler, filling a lib.Metadata.
package lib;

import com.drew.metadata.webp.WebpRiffHandler;

public class RiffHandler extends WebpRiffHandler {

    public RiffHandler(Metadata metadata) {
        super(metadata.metadata);
    }
}
