// Facade over Universal Image Loader DisplayImageOptions (callers only pass it as null).
package lib;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class LoadOptions extends Options {

    LoadOptions(OptionsBuilder builder) {
        super(builder);
    }
}
