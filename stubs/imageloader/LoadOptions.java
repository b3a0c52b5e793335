// Facade over Universal Image Loader DisplayImageOptions (final): options shell with a builder of
// public fields.
package imageloader;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class LoadOptions extends Options {

    LoadOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends OptionsBuilder {

        public LoadOptions build() {
            return new LoadOptions(this);
        }
    }
}
