/*
 * Lets the user pick a mask shape (radial, gradient, brush, or none) for the current photo
 * adjustment and turns that choice into a mask or a masked bitmap. `initMaskFilter` must run
 * first: it finds the sub-panel views, inflates the header tabs and wires every button and the
 * strength bar to this object. Tapping a tab creates a fresh paint controller for that shape,
 * shows its sub-panel and sets `mode`. `applay` and `getMask` then send the bitmap to whichever
 * controller matches `mode`. The brush mask is kept in the activity's `storage` under
 * "FINGER_MASK" so it can be restored the next time the brush tab opens.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.BadgeView;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.PhotoShopNotifyControllerOnlyPro;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.PhotoShopNotifyControllerOnlyProNoHistory;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;

/**
 * Acts as the single click listener for all header tabs and sub-panel buttons, and as the change
 * listener for the radial-strength seek bar.
 */
public class PaintViewController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final PhotoBasePercentViewFragment basePercentViewFragment;
    public SeekBar paintSubPanelEllipseSeekbar;
    public ImageView paintSubPanelEllipseInverseCheckButton;
    public View paintSubPanelView;
    public View paintSubPanelEllipseView;
    public View paintSubPanelFingerView;
    public View paintSubPanelLinearView;
    public PaintView paintView;
    /**
     * Chooses which controller `applay`, `getMask` and `chechShopController` use. It starts as
     * `none` and changes only when a header tab is tapped.
     */
    private PaintViewController.Mode mode = PaintViewController.Mode.none;
    private Context context;
    private PhotoEditActivity activity;
    private View linearView;
    private View ellipseView;
    private View fingerView;
    private View fingerSizeChoicer;
    private ImageView fingerEraseMode;
    private ImageView fingerInver;
    private ImageView fingerClearMask;
    private ImageView fingerMaskView;
    private View clearView;
    private ImageView fingerAreaVisiblility;
    /**
     * These three controllers are replaced by fresh instances each time their tab is tapped, so
     * their settings do not carry over between visits, apart from the stored brush mask.
     */
    private PhotoElipsePaintController paintControllerEllipse;
    public PhotoLinePaintController paintControllerLinear;
    PhotoFingerPaintController paintControllerFinger;
    private ImageView originalView;
    /**
     * Created on the first `showShopController` call and reused after that; `hideShopController`
     * and `removeShopController` leave the reference in place.
     */
    public PhotoShopNotifyControllerOnlyPro shopController;
    /**
     * Holds a suffix for the chosen mask (".Radial", ".Gradient", ".Brush", or empty for none),
     * set by `trackMask`.
     */
    public String trackMaskScreenTitle = "";

    public PaintViewController(Context context, PhotoBasePercentViewFragment basePercentViewFragment) {
        this.basePercentViewFragment = basePercentViewFragment;
        this.context = context;
        // The context must be a `PhotoEditActivity`; any other context fails this cast with a
        // `ClassCastException`.
        this.activity = (PhotoEditActivity) context;
        // The default controllers mean `applay` and `getMask` have a non-null target even before
        // any tab is tapped.
        this.paintControllerEllipse = new PhotoElipsePaintController();
        this.paintControllerLinear = new PhotoLinePaintController();
        this.paintControllerFinger = new PhotoFingerPaintController();
    }

    /**
     * Hands the bitmap to the active controller's `applayTo`. In `none` mode the same bitmap
     * instance comes back untouched.
     */
    public Bitmap applay(Bitmap bitmap) {
        if (mode == PaintViewController.Mode.finger) {
            return this.paintControllerFinger.applayTo(bitmap);
        } else if (mode == PaintViewController.Mode.line) {
            return this.paintControllerLinear.applayTo(bitmap);
        } else if (mode == PaintViewController.Mode.ellipse) {
            return this.paintControllerEllipse.applayTo(bitmap);
        }

        return bitmap;
    }

    /**
     * Defers to the shop controller only when a mask mode is active and that controller exists; in
     * every other case it returns true.
     */
    public boolean chechShopController() {
        if (mode == PaintViewController.Mode.ellipse || mode == PaintViewController.Mode.finger || mode == PaintViewController.Mode.line)
            if (shopController != null) {
                return shopController.checkForApply();
            }
        return true;
    }

    /**
     * Removes the header child with id `mask_painter`. Nothing else set up by `initMaskFilter` is
     * undone here.
     */
    public void clearMaskFilter() {
        FrameLayout headerLayout = activity.getHeaderLayout();
        headerLayout.removeView(headerLayout.findViewById(R.id.mask_painter));
    }

    public PhotoBasePercentViewFragment getBasePercentViewFragment() {
        return basePercentViewFragment;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null in `none` mode, so callers must handle a null mask.
     */
    public Bitmap getMask(Bitmap bitmap) {
        if (mode == Mode.finger) {
            // Keep a copy of the brush mask so it can be restored next time
            if (new SettingsApp(getContext()).isMaskFingerHelpShowed()) {
                // The previously stored mask is recycled before it is replaced, so only one saved
                // copy is held. `copy` creates a separate mutable ARGB_8888 bitmap, so later
                // changes to the controller's mask do not affect the stored one.
                Utils.resycle((Bitmap) ((PhotoEditActivity) getContext()).storage.get("FINGER_MASK"));
                ((PhotoEditActivity) getContext()).storage.put("FINGER_MASK", paintControllerFinger.getBitmapMask().copy(Bitmap.Config.ARGB_8888, true));
            }
            return this.paintControllerFinger.getMask(bitmap);
        } else if (mode == Mode.line) {
            return this.paintControllerLinear.getMask(bitmap);
        } else if (mode == Mode.ellipse) {
            return this.paintControllerEllipse.getMask(bitmap);
        }
        return null;
    }

    public ImageView getOriginalView() {
        return originalView;
    }

    public String getTrackMaskScreenTitle() {
        return trackMaskScreenTitle;
    }

    public void hideShopController() {
        if (shopController != null) {
            shopController.setVisibility(View.GONE);
        }
    }

    /**
     * Fills in every view field used by the other methods, so it must be called before any click,
     * seek-bar or panel method runs.
     */
    public void initMaskFilter() {

        this.paintView = activity.findViewById(R.id.paint_view);
        this.paintSubPanelView = activity.findViewById(R.id.paint_subpanel_view);
        this.paintSubPanelEllipseView = activity.findViewById(R.id.paint_subpanel_ellipse_view);
        this.paintSubPanelFingerView = activity.findViewById(R.id.paint_subpanel_finger_view);
        this.paintSubPanelLinearView = activity.findViewById(R.id.paint_subpanel_gradien_view);

        paintSubPanelEllipseSeekbar = (SeekBar) paintSubPanelView.findViewById(R.id.paint_subpanel_ellipse_seekbar);
        paintSubPanelEllipseInverseCheckButton = (ImageView) paintSubPanelView.findViewById(R.id.paint_subpanel_ellipse_inverse);
        fingerSizeChoicer = paintSubPanelView.findViewById(R.id.size_choicer);
        fingerEraseMode = (ImageView) paintSubPanelView.findViewById(R.id.erase_mode);
        fingerInver = (ImageView) paintSubPanelView.findViewById(R.id.invert);
        fingerClearMask = (ImageView) paintSubPanelView.findViewById(R.id.clear_mask);
        fingerMaskView = (ImageView) paintSubPanelView.findViewById(R.id.mask_view);
        fingerAreaVisiblility = (ImageView) paintSubPanelView.findViewById(R.id.finger_area_view);

        FrameLayout headerLayout = activity.getHeaderLayout();
        // Because the header layout is passed as the root, the tab layout is inflated and attached
        // to it in one step; its children are then looked up through `headerLayout`.
        LayoutInflater.from(context).inflate(R.layout.view_edit_lights_maks, headerLayout);
        ((BadgeView) activity.findViewById(R.id.badge_masks_controller)).setBadgeDrawView(activity.findViewById(R.id.badge_masks));
        ellipseView = headerLayout.findViewById(R.id.mask_ellipse);
        linearView = headerLayout.findViewById(R.id.mask_line);
        fingerView = headerLayout.findViewById(R.id.mask_finger);
        clearView = headerLayout.findViewById(R.id.mask_clear);
        originalView = (ImageView) headerLayout.findViewById(R.id.original_view);
        // Hides the header's `logo` view.
        headerLayout.findViewById(R.id.logo).setVisibility(View.GONE);

        linearView.setOnClickListener(this);
        ellipseView.setOnClickListener(this);
        fingerView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        fingerSizeChoicer.setOnClickListener(this);
        fingerMaskView.setOnClickListener(this);
        fingerEraseMode.setOnClickListener(this);
        fingerInver.setOnClickListener(this);
        fingerClearMask.setOnClickListener(this);
        fingerAreaVisiblility.setOnClickListener(this);
        paintSubPanelEllipseInverseCheckButton.setOnClickListener(this);
        fingerMaskView.setOnClickListener(this);
        fingerEraseMode.setOnClickListener(this);
        fingerAreaVisiblility.setOnClickListener(this);
        paintSubPanelEllipseSeekbar.setOnSeekBarChangeListener(this);

        // Starts with all sub-panels hidden and the clear tab selected, while `mode` stays `none`.
        clearSubPanel();
        setSelectionHeaderPanel(clearView);
    }

    @Override
    public void onClick(View v) {
        if (ellipseView == v) {
            clearAnimationFinger();
            clearSubPanel();
            showEllipseSubPanel();
            updateLayout();
            setSelectionHeaderPanel(ellipseView);
            trackMask(".Radial");
        }

        if (linearView == v) {
            clearAnimationFinger();
            clearSubPanel();
            showLinearSubPanel();
            updateLayout();
            setSelectionHeaderPanel(linearView);
            trackMask(".Gradient");
        }

        if (fingerView == v) {
            clearAnimationFinger();
            clearSubPanel();
            showFingerSubPanel();
            updateLayout();
            setSelectionHeaderPanel(fingerView);
            trackMask(".Brush");
        }

        // Choosing clear also sets `mode` to `none` and hides the shop notice, so `applay` returns
        // the bitmap unchanged afterwards.
        if (clearView == v) {
            clearAnimationFinger();
            clearSubPanel();
            mode = PaintViewController.Mode.none;
            updateLayout();
            setSelectionHeaderPanel(clearView);
            trackMask("");

            hideShopController();
        }

        // Opens the brush-size dialog with this controller.
        if (fingerSizeChoicer == v) {
            new PhotoFingerSizeDialogController().show(this);
        }

        // Each toggle flips the button's selected state first and then passes the new state to the
        // controller, so the button always shows what the controller was told. The `invalidate`
        // call redraws the paint view.
        if (v == fingerEraseMode) {
            fingerEraseMode.setSelected(!fingerEraseMode.isSelected());
            if (paintControllerFinger != null) {
                paintControllerFinger.setEraseMode(fingerEraseMode.isSelected());
                this.paintView.invalidate();
            }
        }

        if (v == fingerInver) {
            if (paintControllerFinger != null) {
                paintControllerFinger.insvertMask();
                this.paintView.invalidate();
            }
        }

        if (v == fingerClearMask) {
            if (paintControllerFinger != null) {
                paintControllerFinger.clearMask();
                this.paintView.invalidate();
            }
        }

        if (v == fingerMaskView) {
            fingerMaskView.setSelected(!fingerMaskView.isSelected());
            if (paintControllerFinger != null) {
                paintControllerFinger.setMaskMode(fingerMaskView.isSelected());
                this.paintView.invalidate();
            }
        }

        if (v == fingerAreaVisiblility) {
            fingerAreaVisiblility.setSelected(!fingerAreaVisiblility.isSelected());
            if (paintControllerFinger != null) {
                paintControllerFinger.setAreaVisibility(fingerAreaVisiblility.isSelected());
                this.paintView.invalidate();
            }
        }

        // The inverse toggle acts on the current radial controller; the next tap on the radial tab
        // resets it to not inverted.
        if (v == paintSubPanelEllipseInverseCheckButton) {
            paintSubPanelEllipseInverseCheckButton.setSelected(!paintSubPanelEllipseInverseCheckButton.isSelected());
            if (paintControllerEllipse != null) {
                paintControllerEllipse.setGradientInverse(paintSubPanelEllipseInverseCheckButton.isSelected());
                paintView.invalidate();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user count, so the `setProgress` call in `showEllipseSubPanel`
        // does not feed back into the controller.
        if (fromUser && seekBar == paintSubPanelEllipseSeekbar) {
            // Maps progress onto a power from 1 down to 0. With a max of 100, progress 25 gives 1
            // − 25/100 = 0.75, and progress 50 gives 0.5.
            float power = 1.0f - (float) progress * 1.0f / (float) seekBar.getMax();
            paintControllerEllipse.setGradientPower(power);
            this.paintView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Calls the notice's own `hide` but keeps the reference, so a later `showShopController`
     * reuses the same instance.
     */
    public void removeShopController() {
        if (shopController != null) {
            shopController.hide();
        }
    }

    /**
     * The notice is attached to the activity's center view only once; later calls just make it
     * visible again.
     */
    public void showShopController() {

        if (shopController == null) {
            shopController = new PhotoShopNotifyControllerOnlyProNoHistory();
            shopController.show(((PhotoEditActivity) getContext()).getCenterView());
        }


        shopController.setVisibility(View.VISIBLE);
    }

    private void clearAnimationFinger() {
        if (paintControllerFinger != null) {
            paintControllerFinger.cancelHelpAnimation();
        }
    }

    /**
     * Hides the paint overlay and every sub-panel so that a tab handler can then show exactly one
     * of them.
     */
    private void clearSubPanel() {
        this.paintView.setVisibility(View.GONE);
        this.paintSubPanelView.setVisibility(View.GONE);

        this.paintSubPanelEllipseView.setVisibility(View.GONE);
        this.paintSubPanelFingerView.setVisibility(View.GONE);
        this.paintSubPanelLinearView.setVisibility(View.GONE);
    }

    /**
     * Marks only the matching tab as selected; a view that is not one of the four tabs leaves all
     * of them unselected.
     */
    private void setSelectionHeaderPanel(View selected) {
        ellipseView.setSelected(ellipseView == selected);
        linearView.setSelected(linearView == selected);
        fingerView.setSelected(fingerView == selected);
        clearView.setSelected(clearView == selected);

        // Pushes the activity's current bitmap into the fragment and re-renders right away. The
        // global-layout listener added below does the same again after the next layout pass.
        getBasePercentViewFragment().setBitmap(((PhotoEditActivity) context).getBitmap());
        getBasePercentViewFragment().getGpuImage().requestRender();

        // Each call registers a new one-shot listener, which removes itself the first time it
        // fires.
        clearView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutRefresher());
    }

    private void showEllipseSubPanel() {
        // Every visit starts from a new radial controller, not inverted and at power 0.5.
        paintControllerEllipse = new PhotoElipsePaintController();
        paintControllerEllipse.setGradientInverse(false);
        paintControllerEllipse.setGradientPower(0.5f);

        paintView.switchPaintController(paintControllerEllipse);
        this.paintView.setVisibility(View.VISIBLE);
        this.paintSubPanelView.setVisibility(View.VISIBLE);
        this.paintSubPanelEllipseView.setVisibility(View.VISIBLE);
        // Sets the bar from the power: with a max of 100, power 0.5 gives progress 50, which
        // `onProgressChanged` maps back to 0.5.
        paintSubPanelEllipseSeekbar.setProgress((int) (paintSubPanelEllipseSeekbar.getMax() * paintControllerEllipse.getGradientPower()));
        paintSubPanelEllipseInverseCheckButton.setSelected(paintControllerEllipse.getGradientInverse());
        mode = PaintViewController.Mode.ellipse;

        switchPercentScrollerToMaxIfNeeded();

    }

    private void showFingerSubPanel() {
        // Brush state is reset each time: mask view off, erase off, area visible.
        paintControllerFinger = new PhotoFingerPaintController();
        paintControllerFinger.setMaskMode(false);
        paintControllerFinger.setEraseMode(false);
        paintControllerFinger.setAreaVisibility(true);

        // Restore a previously saved brush mask, if any
        Bitmap bitmap = (Bitmap) ((PhotoEditActivity) getContext()).storage.get("FINGER_MASK");

        // A stored mask that has already been recycled is ignored, and the brush starts with the
        // controller's own mask.
        if (bitmap != null && !bitmap.isRecycled()) {
            // When the paint view shows a `BitmapDrawable`, the controller is sized to that bitmap
            // before the stored mask is set on it.
            if (paintView != null && paintView.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap2 = ((BitmapDrawable) paintView.getDrawable()).getBitmap();
                paintControllerFinger.onSizeChanged(bitmap2.getWidth(), bitmap2.getHeight());
            }
            paintControllerFinger.setBitmapMask(bitmap);
        }
        paintControllerFinger.setBasePercentViewFragment(basePercentViewFragment);

        fingerMaskView.setSelected(paintControllerFinger.getMaskMode());
        fingerEraseMode.setSelected(paintControllerFinger.getEraseMode());
        fingerAreaVisiblility.setSelected(paintControllerFinger.getAreaVisiblility());

        paintView.switchPaintController(paintControllerFinger);
        this.paintView.setVisibility(View.VISIBLE);
        this.paintSubPanelView.setVisibility(View.VISIBLE);
        this.paintSubPanelFingerView.setVisibility(View.VISIBLE);
        mode = PaintViewController.Mode.finger;

        switchPercentScrollerToMaxIfNeeded();
        // Gives the brush controller a reference back to this object after the panel is visible
        // and `mode` is set.
        this.paintControllerFinger.setPaintViewController(this);

    }

    private void showLinearSubPanel() {
        this.paintControllerLinear = new PhotoLinePaintController();
        paintView.switchPaintController(this.paintControllerLinear);
        this.paintView.setVisibility(View.VISIBLE);
        this.paintSubPanelView.setVisibility(View.VISIBLE);
        this.paintSubPanelLinearView.setVisibility(View.VISIBLE);

        mode = PaintViewController.Mode.line;

        switchPercentScrollerToMaxIfNeeded();
    }

    /**
     * `none` means no mask is applied; each of the other values selects one of the three paint
     * controllers.
     */
    enum Mode {
        none, finger, ellipse, line;
    }

    private void switchPercentScrollerToMaxIfNeeded() {
        // Posting with a 1 ms delay to the main looper runs the check after the current click has
        // finished being handled.
        new Handler(Looper.getMainLooper()).postDelayed(new PercentMaxRunnable(), 1);
    }

    /**
     * Only stores the name; nothing else is done with it here.
     */
    private void trackMask(String maskName) {
        try {
            trackMaskScreenTitle = maskName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Forces a relayout of the paint view and its ancestors on old Android versions
    private void updateLayout() {
        // On API levels above 11 this method does nothing. On older ones it requests layout and a
        // redraw on the paint view, its parent and its grandparent.
        if (Build.VERSION.SDK_INT <= 11) {
            if (this.paintView != null) {
                this.paintView.requestLayout();
                this.paintView.postInvalidate();
            }

            if (this.paintView.getParent() != null) {
                this.paintView.getParent().requestLayout();
                ((View) this.paintView.getParent()).postInvalidate();
            }

            if (this.paintView.getParent().getParent() != null) {
                this.paintView.getParent().getParent().requestLayout();
                ((View) this.paintView.getParent().getParent()).postInvalidate();
            }
        }
    }

    /**
     * Runs once per registration, after the next global layout, so the fragment renders with the
     * views at their updated size.
     */
    class GlobalLayoutRefresher implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // API 16 added the correctly spelled `removeOnGlobalLayoutListener`; older levels only
            // have `removeGlobalOnLayoutListener`.
            if (Build.VERSION.SDK_INT >= 16) {
                clearView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                clearView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            // Same bitmap refresh as in `setSelectionHeaderPanel`, repeated after layout has
            // settled.
            getBasePercentViewFragment().setBitmap(((PhotoEditActivity) context).getBitmap());
            getBasePercentViewFragment().getGpuImage().requestRender();
        }
    }

    // Moves the percent scroller to full strength when it sits at its neutral position
    class PercentMaxRunnable implements Runnable {
        @Override
        public void run() {
            try {

                if (basePercentViewFragment != null) {
                    PercentScroller percentScroller = basePercentViewFragment.getSeekBar();

                    double percent = percentScroller.getPercent();

                    // Treats 0 on a scroller that starts from zero, or 0.5 on one that starts from
                    // the middle, as neutral. For example, a centred scroller at 0.5 is moved to
                    // 1.0, while one at 0.3 is left alone. Any exception is printed and otherwise
                    // ignored.
                    if (percent == 0f && percentScroller.isFromZero() || percent == 0.5f && !percentScroller.isFromZero()) {
                        percentScroller.setPercent(1.0f);
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
