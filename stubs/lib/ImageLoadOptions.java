// Facade over Universal Image Loader DisplayImageOptions: an ImageOptions under a second name
// (callers only pass it as null).
package lib;

import uilbridge.OptionsBuilder;

public class ImageLoadOptions extends ImageOptions {

    ImageLoadOptions(OptionsBuilder builder) {
        super(builder);
    }
}
