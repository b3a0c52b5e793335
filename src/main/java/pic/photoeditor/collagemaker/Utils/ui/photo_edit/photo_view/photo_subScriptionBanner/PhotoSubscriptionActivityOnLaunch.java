/*
 * Runs the subscription banner shown at app launch, which keeps a web view holder visible until
 * its page has loaded. When the page finishes loading and the skip flag is not set, the base
 * handling runs, the banner is recorded as viewed in SettingsApp and the holder is hidden; Back
 * does nothing until then. updatePage only reaches the base class once the presenter reports that
 * every loading step is done. On tablets the main frame, not the window, is resized and centered.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_subScriptionBanner;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.PhotoSubscriptionActivity;

public final class PhotoSubscriptionActivityOnLaunch extends PhotoSubscriptionActivity {
    private final long LOADING_DELAY = 10000;
    /**
     * While this is true, onPageLoadFinished skips all of its work, so the holder stays shown and
     * the banner is not marked as viewed.
     */
    private boolean isSkippingProcessNow;

    public final Handler getSkipTimer() {
        return null;
    }

    public final Runnable getSkipRunnable() {
        return null;
    }

    private final void cancelSkipping() {
    }

    public final void onDataLoadFinished() {
    }

    public final boolean isSkippingProcessNow() {
        return this.isSkippingProcessNow;
    }

    public final void setSkippingProcessNow(boolean isSkippingProcessNow) {
        this.isSkippingProcessNow = isSkippingProcessNow;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCloseQuaiet() {
    }

    @Override
    public final void onBackPressed() {
        FrameLayout webViewHolder = (FrameLayout) findViewById(R.id.webViewHolder);
        // Back is ignored while the web view holder is shown
        if (webViewHolder.getVisibility() != View.VISIBLE) {
            // onCloseQuaiet is a no-op in this class, so the base back handling is what actually
            // acts.
            onCloseQuaiet();
            super.onBackPressed();
        }
    }

    @Override
    public final void onPageLoadFinished() {
        if(!isSkippingProcessNow) {
            super.onPageLoadFinished();

            cancelSkipping();
            // getSettingsApp may return null; in that case the viewed flag is not saved, but the
            // holder is still hidden.
            SettingsApp subbBannerApp = getSettingsApp();

            if(subbBannerApp != null) {
                subbBannerApp.setSubsctiptionBannerOnLaunchViewed(true);
            }

            FrameLayout webViewHolder = (FrameLayout) findViewById(R.id.webViewHolder);
            if(webViewHolder != null) {
                webViewHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void updatePage() {
        // Any Throwable from the presenter check or the base update is printed and swallowed,
        // which leaves the page unchanged.
        try {
            if (getPresenter().isAllLoaded()) {
                super.updatePage();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other tablet variants, this neither calls the base resize nor touches the window
     * attributes; it edits the layout params of mainFrameLayout instead.
     */
    @Override
    public final void resizeScreenForTablet() {
        Rect sz = Utils.getDisplaySize(this);
        Window window = getWindow();
        ViewGroup.LayoutParams params = null;
        if (window != null) {
            window.getAttributes();
        }

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
        ViewGroup.LayoutParams layoutParams = frameLayout != null ? frameLayout.getLayoutParams() : null;
        // Gravity can only be set on FrameLayout.LayoutParams, so other param types skip the
        // centering (gravity 17) but still get the size below.
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            layoutParams = null;
        }
        FrameLayout.LayoutParams layoutParamsFrame = (FrameLayout.LayoutParams) layoutParams;
        if (layoutParamsFrame != null) {
            layoutParamsFrame.gravity = 17;
        }

        int longSize = Math.max(sz.width(), sz.height());
        int shortSize = Math.min(sz.width(), sz.height());
        Resources resources = getResources();
        // In portrait (orientation 1) the height is two thirds of the long side; in landscape it
        // is the short side times the factor. On a 1600x2560 display that gives 1706 in portrait
        // and 1386 in landscape.
        if (resources.getConfiguration().orientation == 1) {
                frameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
            if (frameLayout != null) {
                layoutParams = frameLayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = (int) (((double) longSize) * 0.6666666666666666d);
                }
            }
        }
        else {

            frameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
                if (frameLayout != null) {
                    layoutParams = frameLayout.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = (int) (((double) shortSize) * 0.8665749656121046d);
                    }
                }
        }

        frameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);

        if (frameLayout != null) {
            layoutParams = frameLayout.getLayoutParams();
            if (layoutParams != null) {
                // Width is a third of the long side in both orientations, which is 853 for a 2560
                // long side.
                layoutParams.width = (int) (((double) longSize) * 1.0d / 3.0d);
            }
        }

        frameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
        if(frameLayout != null) {
            FrameLayout frameLayout2 =  (FrameLayout) findViewById(R.id.mainFrameLayout);
            if(frameLayout2 != null) {
               params = frameLayout2.getLayoutParams();
            }
            // Setting the params back on the frame makes it request a new layout, so the edited
            // size and gravity take effect.
            frameLayout.setLayoutParams(params);
        }
    }

    @Override
    public final void showErrorLayout(WebView webView) {
        super.showErrorLayout(webView);
    }
    @Override
    public final int getLayout() {
        return R.layout.activity_photo_subscription_on_launch;
    }

    public final PhotoSubscriptionActivityOnLaunchPresenter getPresenter() {
        return null;
    }
}
