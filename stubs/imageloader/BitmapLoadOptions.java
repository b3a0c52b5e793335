// Facade over Universal Image Loader DisplayImageOptions (final): options shell with a builder of
// public fields.
package imageloader;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class BitmapLoadOptions extends Options {

    BitmapLoadOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends OptionsBuilder {

        public BitmapLoadOptions build() {
            return new BitmapLoadOptions(this);
        }
    }
}
