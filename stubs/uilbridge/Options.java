// Helper for the image-loader facades: base of the named options classes, holding the real
// Universal Image Loader DisplayImageOptions they were built into.
package uilbridge;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {

    final DisplayImageOptions options;

    protected Options(OptionsBuilder builder) {
        options = builder.toUil().build();
    }
}
