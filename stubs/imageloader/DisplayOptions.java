// Facade over Universal Image Loader DisplayImageOptions (final): options shell with a builder of
// public fields.
package imageloader;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class DisplayOptions extends Options {

    DisplayOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends OptionsBuilder {

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
