// Facade over Universal Image Loader BaseImageDecoder.
package lib;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

public class DefaultImageDecoder extends BaseImageDecoder {

    public DefaultImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
