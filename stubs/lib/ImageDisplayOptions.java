// Facade over Universal Image Loader DisplayImageOptions (final): options shell with a builder of
// public fields.
package lib;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class ImageDisplayOptions extends Options {

    ImageDisplayOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends OptionsBuilder {

        public ImageDisplayOptions build() {
            return new ImageDisplayOptions(this);
        }
    }
}
