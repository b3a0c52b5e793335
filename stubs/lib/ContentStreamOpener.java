// Facade over Universal Image Loader BaseImageDownloader: opens file://, content://, assets://
// and drawable:// uris as streams (getStream inherited).
package lib;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ContentStreamOpener extends BaseImageDownloader {

    public ContentStreamOpener(Context context) {
        super(context);
    }
}
