// Facade over Universal Image Loader BaseImageDownloader.
package lib;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class UrlImageDownloader extends BaseImageDownloader {

    public UrlImageDownloader(Context context) {
        super(context);
    }
}
