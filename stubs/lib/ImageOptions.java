// Facade over Universal Image Loader DisplayImageOptions (final): options shell with a builder of
// public fields.
package lib;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class ImageOptions extends Options {

    ImageOptions(OptionsBuilder builder) {
        super(builder);
    }

    public static class Builder extends OptionsBuilder {

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
