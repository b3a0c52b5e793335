// Facade over Universal Image Loader DisplayImageOptions (final): options shell with a builder of
// public fields.
package app;

import uilbridge.Options;
import uilbridge.OptionsBuilder;

public class DisplayOptions extends Options {

    DisplayOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends OptionsBuilder {

        /** Crop view flags; kept on the builder, not read. */
        public boolean showGrid;
        public boolean showShadow;
        public boolean showBorder;

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
