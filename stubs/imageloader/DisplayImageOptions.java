// Facade over Universal Image Loader DisplayImageOptions (final): options shell with a builder of
// public fields.
package imageloader;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class DisplayImageOptions extends Options {

    DisplayImageOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends OptionsBuilder {

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
