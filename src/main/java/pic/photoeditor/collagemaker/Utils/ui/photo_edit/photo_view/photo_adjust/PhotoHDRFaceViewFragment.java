/*
 * Slider panel for the HDR tool. It blends the current photo on the GPU with a copy that is fully
 * HDR-filtered, lets the slider set the blend, and records the chosen strength as an adjust
 * action. The filtered copy is built on a background thread the first time the percentage changes,
 * and the main thread then reapplies the blend. Until that copy exists, moving the slider changes
 * nothing on screen.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoFilterApplyer;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;

public class PhotoHDRFaceViewFragment extends PhotoBasePercentViewFragment {
    private Filter filterInstance = null;
    private Bitmap bitmapBlur;
    private Bitmap filtered = null;

    private GPUImageAlphaBlendFilter filterAlpha;

    public PhotoHDRFaceViewFragment(Context context) {
        super(context);
    }

    public PhotoHDRFaceViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoHDRFaceViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PhotoAdjustAction applyFilterChild() {
        // The saved action carries only the effect name and the slider value, not the blended
        // bitmap.
        return new PhotoAdjustAction("hdr_nature", getSeekBar().getPercent(), getContext());
    }

    @Override
    public void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_hdr);
        // This 0 is also the first mix applied once the filtered copy is ready, unless the slider
        // has moved by then.
        getSeekBar().setPercent(0.0);
        getSeekBar().setFromZero(true);
        getSeekBar().setCountItems(10);
        setPurchaseBySubscription(true);
    }

    @Override
    public void onImageSetted() {

    }

    @Override
    public void onCancel() {
        super.onCancel();
        if (bitmapBlur != null) {
            bitmapBlur.recycle();
        }
        if (filtered != null && !filtered.isRecycled()) {
            filtered.recycle();
        }
    }

    @Override
    public void onApplay() {
        super.onApplay();
    }

    @Override
    public void show(PhotoEditActivity activity) {
        super.show(activity);
    }

    @Override
    public void updatePercentage(float percent) {
        // The first call only starts the work: it creates the blend filter with the activity's
        // bitmap and launches the thread. It is skipped while that bitmap is missing or recycled,
        // so a later call tries again.
        if (filterAlpha == null) {
            if (activity != null && activity.getBitmap() != null && !activity.getBitmap().isRecycled()) {
                filterAlpha = new GPUImageAlphaBlendFilter();
                gpuImage.setFilter(filterAlpha);
                filterAlpha.setBitmap(activity.getBitmap());
                (new FilterApplyThread()).start();
            }
        }

        // The thread calls back into this method, so the value the slider holds by then gets
        // applied.
        if (filterAlpha != null && filtered != null) {
            filterAlpha.setMix(percent);
        }
    }

    class FilterApplyThread extends Thread {
        @Override
        public void run() {
            filterInstance = new Filter();
            filterInstance.setName("");
            filterInstance.getEffects().add(new Effect("hdr_nature", Double.valueOf(1.0)));
            // Filters a mutable ARGB_8888 copy at full strength 1.0 rather than the activity's
            // bitmap itself. Partial strength comes only from the blend mix.
            filtered = (new PhotoFilterApplyer()).applayFilter(
                    filterInstance,
                    activity.getBitmap().copy(Bitmap.Config.ARGB_8888, true),
                    getContext(),
                    false);
            filterAlpha.setBitmap(filtered);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new MainThreadFilterUpdate());
        }

        class MainThreadFilterUpdate implements Runnable {
            @Override
            public void run() {
                // Runs on the main thread and sets the filter again after its bitmap was swapped
                // for the filtered one. The call below then finds filterAlpha set and starts no
                // second thread.
                gpuImage.setFilter(filterAlpha);
                updatePercentage((float) getSeekBar().getPercent());
            }
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.HDR";
    }
}
