/*
 * Shows an export-size dialog where the user picks width, height, output format and quality, and
 * hands the choice to the subclass through onSizeChosen. show() inflates the layout, fills the
 * fields and installs text watchers that keep width and height at the aspect ratio of normalSize.
 * It then replaces the positive button's handler so that invalid input keeps the dialog open.
 * validateWidth and validateHeight check each value against zero and maxSize and put an error on
 * the field; getNumber turns field text into an int for all of them.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import pic.photoeditor.collagemaker.R;

public abstract class PhotoCustomSizeDialog {

    /**
     * previousSize, if set, is the first choice for the prefilled size, then maxSize, then
     * normalSize. maxSize also caps both dimensions, and normalSize supplies the width-to-height
     * ratio the watchers keep.
     */
    private final Rect normalSize;
    private final Rect maxSize;
    private final Rect previousSize;
    private final Context context;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    /**
     * Kept as fields so each watcher can detach the other one while it rewrites the linked field.
     */
    private TextWatcher widthTextWatcher;
    private TextWatcher heightTextWatcher;

    public PhotoCustomSizeDialog(Rect normalSize, Rect maxSize, Rect previousSize, Context context,
                                 Bitmap.CompressFormat compressFormat, int quality) {
        this.normalSize = normalSize;
        this.maxSize = maxSize;
        this.previousSize = previousSize;
        this.context = context;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    /**
     * Called only after both dimensions pass validation; format is JPEG or PNG and quality is the
     * seek bar value in 0 to 100.
     */
    public abstract void onSizeChosen(int width, int height, Bitmap.CompressFormat format,
                                      int quality);

    public void show() {
        final int width, height;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set up dialog view
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_customsize_dialog, null);

        final EditText widthTextView = (EditText) view.findViewById(R.id.width);
        final EditText heightTextView = (EditText) view.findViewById(R.id.height);
        final Spinner formatView = (Spinner) view.findViewById(R.id.format);
        final SeekBar qualityBar = (SeekBar) view.findViewById(R.id.quality);

        // If all three sizes are null the fields start empty and the final width and height stay
        // unassigned, which compiles because they are not used after this block.
        if (previousSize != null) {
            width = previousSize.width();
            height = previousSize.height();
            widthTextView.setText("" + width);
            heightTextView.setText("" + height);
        } else if (maxSize != null) {
            width = maxSize.width();
            height = maxSize.height();
            widthTextView.setText("" + width);
            heightTextView.setText("" + height);
        } else if (normalSize != null) {
            width = normalSize.width();
            height = normalSize.height();
            widthTextView.setText("" + width);
            heightTextView.setText("" + height);
        }
        // Watchers are added after the prefill, so setting the initial text does not trigger a
        // ratio recalculation.
        setTextWatchers(widthTextView, heightTextView);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.share_customsize_dialog_quality_values, R.layout.photo_share_customsize_dialof_spinner_item);
        adapter.setDropDownViewResource(
                R.layout.photo_share_customsize_dialog_spinner_item_dropdown);
        formatView.setAdapter(adapter);
        // Spinner position 0 means JPEG, and any other format shows position 1; on confirm,
        // position 0 maps back to JPEG and every other position to PNG.
        formatView.setSelection(compressFormat == Bitmap.CompressFormat.JPEG ? 0 : 1);
        qualityBar.setMax(100);
        qualityBar.setProgress(quality);

        builder.setView(view);

        builder.setNegativeButton(R.string.edit_share_cancel, new DismissClickListener());
        // A placeholder listener is still needed so the builder creates the positive button; its
        // behaviour is replaced below.
        builder.setPositiveButton(R.string.edit_dialog_image_not_loaded_button_ok,
                new EmptyClickListener());

        try {
            final AlertDialog alertDialog = builder.show();
            // Setting a View.OnClickListener on the button after show() bypasses the dialog's
            // automatic dismiss, so a failed validation simply returns and leaves the dialog up
            // with the field errors showing.
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int h = getNumber(heightTextView);
                    int w = getNumber(widthTextView);
                    // Width is checked first; if it fails, height is not validated and gets no
                    // error until the next click.
                    if (!validateWidth(widthTextView))
                        return;
                    if (!validateHeight(heightTextView))
                        return;
                    onSizeChosen(w, h,
                            formatView.getSelectedItemPosition() == 0
                                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                            qualityBar.getProgress());
                    try {
                        alertDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the field again rather than taking a value from the caller. Empty or non-numeric text
     * parses to 0 and is reported as too low, naming maxSize.height() when maxSize is known; a
     * value above maxSize.height() is too big. Only a valid value clears the error.
     */
    private boolean validateHeight(EditText textView) {
        int h = getNumber(textView);
        if (h < 0) {
            textView.setError(context.getString(R.string.share_customsize_dialog_height_error));
            return false;
        } else if (h == 0) {
            textView.setError(maxSize != null ? String.format(
                    context.getString(R.string.share_customsize_dialog_height_error_too_low),
                    maxSize.height())
                    : context.getString(R.string.share_customsize_dialog_height_error));
            return false;
        } else if (maxSize != null && h > maxSize.height()) {
            textView.setError(String.format(
                    context.getString(R.string.share_customsize_dialog_height_error_too_big),
                    maxSize.height()));
            return false;
        } else {
            textView.setError(null);
            return true;
        }
    }

    /**
     * Same rules as validateHeight, applied to maxSize.width(); e.g. with maxSize 4000 wide, 4500
     * fails as too big and 4000 passes.
     */
    private boolean validateWidth(EditText textView) {
        int w = getNumber(textView);
        if (w < 0) {
            textView.setError(context.getString(R.string.share_customsize_dialog_width_error));
            return false;
        } else if (w == 0) {
            textView.setError(maxSize != null ? String.format(
                    context.getString(R.string.share_customsize_dialog_width_error_too_low),
                    maxSize.width())
                    : context.getString(R.string.share_customsize_dialog_width_error));
            return false;
        } else if (maxSize != null && w > maxSize.width()) {
            textView.setError(String.format(
                    context.getString(R.string.share_customsize_dialog_width_error_too_big),
                    maxSize.width()));
            return false;
        } else {
            textView.setError(null);
            return true;
        }
    }

    private void setTextWatchers(final EditText widthTextView, final EditText heightTextView) {
        widthTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A zero, negative, empty or unparseable width only marks the field and leaves
                // height unchanged.
                int w = getNumber(widthTextView);
                if (w <= 0) {
                    widthTextView
                            .setError(
                                    context.getString(R.string.share_customsize_dialog_width_error));
                    return;
                } else if (normalSize != null) {
                    // The height watcher is detached while height is rewritten; otherwise it would
                    // fire and rewrite width, and the two fields would keep triggering each other.
                    heightTextView.removeTextChangedListener(heightTextWatcher);
                    // Integer math keeps normalSize's ratio and truncates: with normalSize
                    // 4000x3000 and width 1000, height becomes 3000 * 1000 / 4000 = 750.
                    heightTextView.setText("" + (normalSize.height() * w / normalSize.width()));
                    heightTextView.addTextChangedListener(heightTextWatcher);
                    // The derived height may exceed maxSize, so it is checked here to show the
                    // error at once.
                    validateHeight(heightTextView);
                }
            }
        };

        heightTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int h = getNumber(heightTextView);
                if (h <= 0) {
                    heightTextView
                            .setError(
                                    context.getString(R.string.share_customsize_dialog_height_error));
                    return;
                } else if (normalSize != null) {
                    // Mirror of the width watcher: width is derived from height with the other
                    // watcher detached, e.g. 4000x3000 and height 600 give 4000 * 600 / 3000 =
                    // 800.
                    widthTextView.removeTextChangedListener(widthTextWatcher);
                    widthTextView.setText("" + (normalSize.width() * h / normalSize.height()));
                    widthTextView.addTextChangedListener(widthTextWatcher);
                    validateWidth(widthTextView);
                }
            }
        };
        widthTextView.addTextChangedListener(widthTextWatcher);
        heightTextView.addTextChangedListener(heightTextWatcher);
    }

    /**
     * Returns 0 for a null view, null text, empty text or anything Integer.parseInt rejects, so
     * callers treat 0 as missing input.
     */
    private int getNumber(TextView textView) {
        try {
            if (textView != null && textView.getText() != null)
                return Integer.parseInt(textView.getText().toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    /**
     * Does nothing; it exists only so the builder creates the positive button.
     */
    class EmptyClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    }

    /**
     * Backs the cancel button; a failure while dismissing is printed and ignored.
     */
    class DismissClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                dialogInterface.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
