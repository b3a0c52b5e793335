/*
 * Concrete share screen that leaves the Facebook banner hook empty and only defers destruction to
 * the base class.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import com.facebook.ads.AdView;

public class PhotoShareActivity extends PhotoShareActivityBase {

    private AdView facebookAdView;

    @Override
    protected void initFacebookAdBanner() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
