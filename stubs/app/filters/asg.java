// Facade over Universal Image Loader DisplayImageOptions (final): DisplayOptions under obfuscated
// names; the builder's fields are written directly and a() builds.
package app.filters;

import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class asg extends DisplayOptions {

    asg(a builder) {
        super(builder);
    }

    public static class a extends DisplayOptions.Builder {

        /** cacheInMemory */
        public boolean b_4;
        /** cacheOnDisk */
        public boolean c_5;
        /** considerExifParams */
        public boolean d_4;
        /** image shown while loading */
        public Drawable a_4;
        /** image resource shown on failure */
        public int c;
        /** extra for the downloader */
        public String a_8;
        /** image scale type */
        public ImageScaleType a_6;

        public asg a() {
            cacheInMemory = b_4;
            cacheOnDisk = c_5;
            considerExifParams = d_4;
            imageOnLoading = a_4;
            extraTag = a_8;
            imageScaleType = a_6;
            return new asg(this);
        }

        @Override
        protected DisplayImageOptions.Builder toUil() {
            return super.toUil().showImageOnFail(c);
        }
    }
}
