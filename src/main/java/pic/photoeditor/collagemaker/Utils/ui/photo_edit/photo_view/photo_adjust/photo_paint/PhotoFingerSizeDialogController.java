/*
 * Shows a dialog anchored to the bottom of the screen, with three seek bars for the finger brush's
 * inner radius, outer radius and flow. show saves the brush's areaVisibility, turns it on while
 * the dialog is open, and onDismiss restores the saved value. Each bar change becomes a fraction
 * from 0 to 1. Inner is kept no larger than outer, then all three values are written to
 * paintControllerFinger and it is redrawn. show must run first, because it sets
 * paintViewController, which the callbacks use.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import pic.photoeditor.collagemaker.R;

public class PhotoFingerSizeDialogController implements DialogInterface.OnDismissListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar progressRadiusInner;
    private SeekBar progressRadiusExternal;
    private SeekBar progressFlow;
    private View swipeHeaderView;

    /**
     * Fractions from 0 to 1 that mirror the bars. The inner value is kept no larger than the
     * outer.
     */
    private double radiusInnerPercent;
    private double radiusExternalPercent;
    private double flow;

    /**
     * The brush's setting before the dialog opened, restored when the dialog is dismissed.
     */
    private boolean areaVisibility;

    private PaintViewController paintViewController;

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            paintViewController.paintControllerFinger.areaVisibility = areaVisibility;
            paintViewController.paintControllerFinger.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 30 with max 100 gives 0.3.
        double power = 1.0 * seekBar.getProgress() / seekBar.getMax();
        if (seekBar == progressRadiusInner) {
            radiusInnerPercent = power;
            if (radiusExternalPercent < radiusInnerPercent) {
                radiusExternalPercent = radiusInnerPercent;
                // The programmatic setProgress calls this listener again for the other bar. On
                // that call the values are already equal, so no further change follows.
                progressRadiusExternal.setProgress((int) (power * 1.0 * progressRadiusExternal.getMax()));
            }
        }
        if (seekBar == progressRadiusExternal) {
            radiusExternalPercent = power;
            if (radiusExternalPercent < radiusInnerPercent) {
                radiusInnerPercent = radiusExternalPercent;
                progressRadiusInner.setProgress((int) (power * 1.0 * progressRadiusInner.getMax()));
            }
        }
        if (seekBar == progressFlow) {
            flow = power;
        }

        // All three values are written whichever bar moved, so the brush always matches the
        // dialog's state.
        paintViewController.paintControllerFinger.radiusPercent = (float) radiusInnerPercent;
        paintViewController.paintControllerFinger.radiusExternalPercent = (float) radiusExternalPercent;
        paintViewController.paintControllerFinger.flow = flow;
        paintViewController.paintControllerFinger.invalidate();
    }


    public void show(final PaintViewController paintViewController) {
        this.paintViewController = paintViewController;
        PhotoFingerPaintController paintControllerFinger = paintViewController.paintControllerFinger;
        try {
            // If this fails, show returns before any dialog is built, leaving paintViewController
            // set but no listeners attached.
            areaVisibility = paintControllerFinger.areaVisibility;
            paintControllerFinger.areaVisibility = true;
            paintControllerFinger.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }

        View dialogView;
        final Dialog dlg;
        try {
            dialogView = LayoutInflater.from(paintViewController.getContext()).inflate(R.layout.view_edit_lights_maks_finger_size, null);
            swipeHeaderView = dialogView.findViewById(R.id.swipe_header);


            progressRadiusInner = (SeekBar) dialogView.findViewById(R.id.seek_bar1);
            progressRadiusExternal = (SeekBar) dialogView.findViewById(R.id.seek_bar2);
            progressFlow = (SeekBar) dialogView.findViewById(R.id.seek_bar_flow);

            radiusInnerPercent = paintViewController.paintControllerFinger.radiusPercent;
            radiusExternalPercent = paintViewController.paintControllerFinger.radiusExternalPercent;
            flow = paintViewController.paintControllerFinger.flow;

            // The starting progress is set before the listeners are attached, so these calls do
            // not write back to the brush.
            progressRadiusInner.setProgress((int) (radiusInnerPercent * progressRadiusInner.getMax()));
            progressRadiusExternal.setProgress((int) (radiusExternalPercent * progressRadiusInner.getMax()));
            progressFlow.setProgress((int) (flow * progressRadiusInner.getMax()));

            progressRadiusInner.setOnSeekBarChangeListener(this);
            progressRadiusExternal.setOnSeekBarChangeListener(this);
            progressFlow.setOnSeekBarChangeListener(this);

            dlg = new Dialog(paintViewController.getContext(), R.style.ColorDialog);
            dlg.setContentView(dialogView);
            // Touching outside dismisses the dialog, and onDismiss then restores areaVisibility.
            dlg.setCanceledOnTouchOutside(true);
            dlg.setOnDismissListener(this);
            dlg.show();

            // These window settings come after show(): a transparent, undimmed, full-width window
            // at the bottom of the screen.
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dlg.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlg.getWindow().setDimAmount(0.f);

        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }
        // Tapping the header dismisses the dialog the same way an outside tap does.
        swipeHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dlg.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
