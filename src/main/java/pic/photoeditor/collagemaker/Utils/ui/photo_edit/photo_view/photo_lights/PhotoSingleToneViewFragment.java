/*
 * Replaces the usual slider with a hue gradient. Touching it reads the hue under the finger, shows
 * a colour pin above it and sets that hue on a GPUImageSingleToneFilter, while the seek bar value
 * is kept in step for the saved "singletone" action. The first bitmap given to setBitmap seeds the
 * hue from the photo's strongest coloured hue band. init builds the palette and pin, show adds the
 * pin to the activity's centre view and onCancel removes it, so those calls pair up.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageSingleToneFilter;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoSingleToneViewFragment extends PhotoBasePercentViewFragment {
    private GPUImageSingleToneFilter filter;
    private ImageView palette;
    private ImageView colorPin;
    private int statusbarHeight;
    private View helperView;
    /**
     * Settings flag that, once true, stops init from inflating the help overlay.
     */
    public static final String KEY_SINGLE_TONE_HELP_SHOWED = "SingleToneHelpShowed";
    /**
     * As a field initializer this runs only after the base constructor returns, so it is still
     * null during any init call made from that constructor.
     */
    private OnTouchListener colorTouchListener = new ColorTouchListener();

    public PhotoSingleToneViewFragment(Context context) {
        super(context);
        initCurrent();
    }

    public PhotoSingleToneViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCurrent();
    }

    public PhotoSingleToneViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCurrent();
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        return new PhotoAdjustAction("singletone", getSeekBar().getPercent(), getContext());
    }

    private void initCurrent() {
        // palette is assigned only in init, so this relies on the base constructor having already
        // run init. colorTouchListener was still null at that point, because field initializers
        // run after the super constructor, so the listener is attached again here.
        palette.setOnTouchListener(colorTouchListener);
    }

    /**
     * Makes the hue get seeded from the photo only once. It stays false if seeding throws, so the
     * next setBitmap tries again.
     */
    private boolean isInitialToneSetted = false;

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (!isInitialToneSetted && bitmap != null) {
            try {

                // Shrinks the photo to 60x60 so the histogram reads 3600 pixels however large the
                // photo is.
                Bitmap mini_bitmap = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
                float max_hits = 0;
                // 36 hue bands of 10 degrees each.
                float[] hit_counts = new float[36];
                for (int x = 0; x < mini_bitmap.getWidth(); x++) {
                    for (int y = 0; y < mini_bitmap.getHeight(); y++) {
                        float hsv[] = new float[3];
                        Color.colorToHSV(mini_bitmap.getPixel(x, y), hsv);
                        // Each pixel adds saturation times value to its band, so grey and dark
                        // pixels count little. A hue of 125 degrees gives 125/360*36 = 12.5, which
                        // is band 12.
                        hit_counts[((int) Math.floor(hsv[0] / 360.f * 36))] += hsv[1] * hsv[2];
                    }
                }
                mini_bitmap.recycle();
                int max_index = 0;
                // The strict comparison keeps the earliest band on ties, and an image with no
                // colour at all leaves band 0.
                for (int a = 0; a < 36; a++) {
                    if (max_hits < hit_counts[a]) {
                        max_hits = hit_counts[a];
                        max_index = a;
                    }
                }
                // Centre of the chosen band as a fraction of the circle: band 12 gives 12/36 +
                // 1/72 ≈ 0.347, about 125 degrees.
                double curr_hue = (max_index * 1.d / 36 + 1.d / 72);
                getSeekBar().setPercent(curr_hue);
                updatePercentage((float) curr_hue);
                isInitialToneSetted = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        ((PhotoEditActivity) getContext()).getCenterView().removeView(colorPin);
        hideHelp();
    }

    private void hideHelp() {
        // Acts only while the help overlay is showing: it marks the help as seen and detaches it.
        // Errors are logged and ignored.
        try {
            if (helperView != null) {
                SettingsApp object = new SettingsApp(getContext());
                object.setBoolean(KEY_SINGLE_TONE_HELP_SHOWED, true);
                removeView(helperView);
                helperView = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_single_tone);
        SettingsApp object = new SettingsApp(getContext());
        // The flag is saved as soon as the help is added, so the overlay appears once even if the
        // palette is never touched.
        if (!object.getBoolean(KEY_SINGLE_TONE_HELP_SHOWED, false)) {
            helperView = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_tools_light_singletone_help, this, false);
            addView(helperView);
            object.setBoolean(KEY_SINGLE_TONE_HELP_SHOWED, true);
        }
        // Cached so the palette's window position can be turned into pin margins.
        statusbarHeight = Utils.getStatusBarHeight(getContext());
        FrameLayout panel = (FrameLayout) getSeekBar().getParent();
        colorPin = new ImageView(getContext());
        colorPin.setBackgroundResource(R.drawable.edit_tool_masks_text_settings_bar2);
        colorPin.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        colorPin.setVisibility(GONE);
        LayoutParams param;
        int childCount = panel.getChildCount();
        // Hides every existing child of the seek bar's panel, the seek bar included, so the
        // palette takes their place while the seek bar still holds the value.
        for (int i = 0; i < childCount; i++) {
            panel.getChildAt(i).setVisibility(GONE);
        }

        palette = new ImageView(getContext());
        // The palette spans the panel width at toolbar height, with 12dp padding on each side that
        // the touch listener subtracts when mapping touches.
        param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.edit_toolbar_height));
        panel.addView(palette, param);
        palette.setImageResource(R.drawable.edit_light_hsv_gradient);
        palette.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = (int) (Utils.dpToPx(12, getContext()));
        palette.setPadding(padding, padding, padding, padding);
        palette.setOnTouchListener(colorTouchListener);
    }

    @Override
    public void show(PhotoEditActivity parentActivity) {
        super.show(parentActivity);
        // The pin is added on every show and removed in onCancel.
        addColorPin();
    }

    private void addColorPin() {
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                (int) (Utils.dpToPx(20, getContext())), (int) (Utils.dpToPx(26, getContext())));
        // Top-left gravity lets the margins set in the touch listener place the pin directly.
        layoutParams2.gravity = Gravity.LEFT | Gravity.TOP;
        ((PhotoEditActivity) getContext()).getCenterView().addView(colorPin, layoutParams2);
    }

    @Override
    protected void updatePercentage(float percentage) {
        // Assumes gpuImage is already set. The hue fraction from 0 to 1 goes in as the filter's
        // angle.
        if (filter == null) {
            filter = new GPUImageSingleToneFilter();
        }

        gpuImage.setFilter(filter);
        filter.setAngle(percentage);
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.SingleTone";
    }

    class ColorTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            hideHelp();
            // The cast requires the palette's drawable to be a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            float x = e.getX();
            x -= v.getPaddingLeft();
            float width = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
            // Maps the touch to a bitmap column. With 36px left padding and a content width of
            // 1008px, a touch at x = 540 gives 504/1008 = 0.5 of the bitmap width.
            float xF = x / width * bitmap.getWidth();
            // The strict bounds drop touches on the padding and on column 0, but such events still
            // reach the hide check below.
            if (xF > 0 && xF < bitmap.getWidth()) {
                // Samples the middle row of the gradient.
                int px = bitmap.getPixel((int) xF, bitmap.getHeight() / 2);
                float hsv[] = new float[3];
                Color.colorToHSV(px, hsv);
                // Hue as a fraction of the circle: 180 degrees gives 0.5.
                float hue = hsv[0] / 360f;
                getSeekBar().setPercent(hue);
                updatePercentage(hue);
                colorPin.setVisibility(VISIBLE);
                ((FrameLayout.LayoutParams) colorPin.getLayoutParams()).leftMargin = (int) e.getX() - palette.getPaddingLeft();
                int[] location = new int[2];
                palette.getLocationInWindow(location);
                ((FrameLayout.LayoutParams) colorPin.getLayoutParams()).topMargin = location[1] - statusbarHeight - colorPin.getHeight() + palette.getPaddingTop() - (int) (Utils.dpToPx(45, getContext()));
                colorPin.setImageDrawable(new ColorDrawable(px));
                colorPin.invalidate();
                // Relayout is needed for the changed margins to take effect.
                colorPin.getParent().requestLayout();
            }
            // The pin shows only while a finger is down.
            if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_OUTSIDE || e.getAction() == MotionEvent.ACTION_UP) {
                colorPin.setVisibility(GONE);
            }
            // Consuming every event keeps move events coming, so the finger can drag across the
            // palette.
            return true;
        }
    }
}
