/*
 * Shows a full-screen overlay that lets the user place a mask shape over the current photo and
 * either bake it in or back out. `show` attaches the view to the activity's center view and loads
 * the activity's bitmap. The two seek bars then scale the mask and fade it, and the color swatches
 * set the image view's background. Apply records a `PhotoMaskAction` in the activity's history and
 * hands the cropped bitmap back to the activity. Apply, cancel and the back key all end in
 * `onCancel`, which detaches the overlay. `isClickable` is shared by these paths so that a second
 * tap cannot run them again.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.filters.DisplayOptions;
import app.filters.ImageCacheManager;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoMaskAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter.photo_applay.PhotoIBitmapLoadListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoCustomSeekBar;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_size.PhotoColorView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

/**
 * Acts as its own click, seek-bar and bitmap-load listener. The fields are filled in by `init` and
 * `show`, and every path below relies on `show` having set `activity` first.
 */
public class PhotoMaskViewFragment extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener ,PhotoIBitmapLoadListener {
    private View applayView;
    private View cancelView;
    private FrameLayout centerView;
    private LinearLayout colorsPanelView;
    private PhotoEditActivity activity;
    private PhotoImageViewMask imageView;
    private PhotoCustomSeekBar seekBarSize;
    private PhotoCustomSeekBar seekBarTransparent;
    private View toolbarView;
    private DisplayOptions displayOptions;
    /**
     * Cleared at the start of apply and cancel so later taps are ignored. It is set back to true
     * only when apply fails and the overlay stays open.
     */
    private boolean isClickable;
    private String url;
    /**
     * Id of the mask shape. It is used once to build the mask drawable, and again on apply to tag
     * the history action.
     */
    private int mask;
    public PhotoMaskViewFragment(Context ctx, int mask) {
        super(ctx);
        this.mask = mask;
        DisplayOptions.Builder builder = new DisplayOptions.Builder();

        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.considerExifParams = true;
        this.displayOptions = builder.build();
        this.isClickable = true;
        init(mask);
    }

    private void close() {
        onCancel();
    }

    /**
     * Only a back-key down event (action 0, key code 4) closes the overlay and is consumed. Every
     * other key event returns false without reaching `super`, so it is not passed on to child
     * views.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != 0 || event.getKeyCode() != 4) {
            return false;
        }
        close();
        return true;
    }


    /**
     * Inflates the layout into this view, then wires all controls to this object.
     */
    private void init(int mask) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_mask, this);
        this.imageView = (PhotoImageViewMask) findViewById(R.id.imageView);
        this.centerView = (FrameLayout) findViewById(R.id.collage_panel);
        this.colorsPanelView = (LinearLayout) findViewById(R.id.toolbar_colors);
        this.toolbarView = findViewById(R.id.toolbar);
        this.cancelView = findViewById(R.id.tool_cancel);
        this.applayView = findViewById(R.id.tool_applay);
        this.seekBarTransparent = (PhotoCustomSeekBar) findViewById(R.id.seekBar);
        this.seekBarSize = (PhotoCustomSeekBar) findViewById(R.id.seekBar2);
        int i = 0;

        // Every child of the colors panel gets this listener, but `onClick` only acts on children
        // that are `PhotoColorView`.
        while (i < this.colorsPanelView.getChildCount()) {
            this.colorsPanelView.getChildAt(i).setOnClickListener(this);
            i++;
        }

        this.applayView.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        this.seekBarTransparent.setOnSeekBarChangeListener(this);
        this.seekBarSize.setOnSeekBarChangeListener(this);
        this.toolbarView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up));
        this.imageView.setMask(new PhotoMaskFactory().getMaskById(mask, getContext()));
        this.seekBarTransparent.isFromCenter = false;
        // `setProgress` only notifies listeners when the value changes, so stepping to 1 and back
        // to 0 forces `onProgressChanged(0)`. That call applies the starting state: bounds 1.0 and
        // alpha 1.0.
        this.seekBarTransparent.setProgress(1);
        this.seekBarTransparent.setProgress(0);
        this.seekBarSize.isFromCenter = false;
        this.seekBarSize.setProgress(1);
        this.seekBarSize.setProgress(0);
    }

    /**
     * The order matters: the action is bound to the image view's mask state before cropping, and
     * the history entry is added before the activity gets the new bitmap. Any error leaves the
     * overlay open with clicks re-enabled, after freeing cached images and SVGs so the user can
     * retry.
     */
    private void onApplay() {

        isClickable = false;
        try {
            PhotoMaskAction action = new PhotoMaskAction();
            action.setTypeId(mask);
            action.setContext(getContext());
            imageView.bindMaskAction(action);
            Bitmap cropped = this.imageView.getCroppedImage();
            activity.getHistory().addAction(action);
            activity.setBitmap(cropped);

            close();
        } catch (OutOfMemoryError e) {
            isClickable = true;
            ImageCacheManager.getInstance().clearMemoryCache();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
        } catch (Throwable th) {
            isClickable = true;
            ImageCacheManager.getInstance().clearMemoryCache();
            PhotoSvgHash.getInstance().getMap().clear();
            System.gc();
        }
    }
    @Override
    public void onBitmapLoadedComplete() {
        setBitmap(activity.getBitmap());
    }
    /**
     * Clears the drawable before removal so the view stops referencing the bitmap. Back/share
     * visibility is restored even when the view has no parent, which needs `activity` to be
     * non-null.
     */
    private void onCancel() {
        isClickable = false;
        if (getParent() instanceof ViewGroup) {
            imageView.setImageDrawable(null);
            ((ViewGroup) getParent()).removeView(this);
        }
        activity.setBackAndShareVisibility(View.VISIBLE);
    }

    /**
     * The three checks are independent, and the `isClickable` gate blocks all of them once apply
     * or cancel has started.
     */
    public void onClick(View v) {
        if (this.isClickable) {
            if (this.applayView == v) {
                onApplay();
            }
            if (this.cancelView == v) {
                close();
            }
            if (v instanceof PhotoColorView) {
                this.imageView.setBackgroundColor(((PhotoColorView) v).getColor());
            }
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * `p` is the fraction `progress / max`, in the range 0..1. Size maps to bounds `1 - 0.45p`
     * (1.0 down to 0.55) and transparency maps to alpha `1 - 0.9p` (1.0 down to 0.1). For example,
     * with max 100 and progress 50, p = 0.5, so bounds = 0.775 and alpha = 0.55.
     */
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        float p = ((float) progress) / ((float) seek.getMax());
        if (seek == this.seekBarSize) {
            this.imageView.setMaskBounds(1.0f - ((0.9f * p) / 2.0f));
        }
        if (seek == this.seekBarTransparent) {
            this.imageView.setMaskAlpha(1.0f - (0.9f * p));
        }
        this.imageView.invalidate();
    }

    public void onStartTrackingTouch(SeekBar seek) {
    }

    public void onStopTrackingTouch(SeekBar seek) {
    }

    /**
     * Consumes every touch so that events do not fall through to the views beneath the overlay.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setActivity(PhotoEditActivity act) {
        this.activity = act;
    }



    public void setBitmap(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }

    /**
     * Must run before apply or cancel, because it sets `activity`. Back/share is hidden (8 is
     * `View.GONE`), and focus is requested so that `dispatchKeyEvent` receives the back key.
     */
    public void show(PhotoEditActivity act) {
        setActivity(act);
        setBitmap(act.getBitmap());
        act.getCenterView().addView(this);
        act.setBackAndShareVisibility(8);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }
}
