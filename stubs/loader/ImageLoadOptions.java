// Facade over Universal Image Loader DisplayImageOptions (final): options shell with a builder of
// public fields.
package loader;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class ImageLoadOptions extends Options {

    ImageLoadOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends OptionsBuilder {

        public ImageLoadOptions build() {
            return new ImageLoadOptions(this);
        }
    }
}
