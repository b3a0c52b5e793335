package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import pic.photoeditor.collagemaker.Utils.photo_utils.view.AutoResizeEditTextView;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoTextControllerItem;

/**
 * Text field of the text editor. It previews the model's outline, drawn under the text the same
 * way the text sticker draws it, and refits the text size to its width.
 */
public class PhotoEditTextCustom extends AutoResizeEditTextView {

    private PhotoTextModel model;
    private final float initialTextSize;
    private boolean isDrawingBorder = false;

    public PhotoEditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialTextSize = getTextSize();
    }

    public PhotoEditTextCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialTextSize = getTextSize();
    }

    public void setModel(PhotoTextModel model) {
        this.model = model;
        invalidate();
    }

    /**
     * Starts again from the layout's text size, so the text can grow back when it gets shorter,
     * then shrinks it until it fits the current width (the minimum width before the first layout).
     */
    public void resizeText(CharSequence text) {
        int width = getWidth();
        if (width <= 0) {
            width = getMeasuredWidth();
        }
        if (width <= 0) {
            width = getMinimumWidth();
        }
        width -= getCompoundPaddingLeft() + getCompoundPaddingRight();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize);
        resizeText(width, text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (model != null && model.getBorderPercent() > 0) {
            // First pass: the outline in the border colour. setTextColor would invalidate the view
            // and draw again for ever, so invalidation is held back during this pass.
            int textColor = getCurrentTextColor();
            TextPaint paint = getPaint();
            isDrawingBorder = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(getTextSize() * model.getBorderPercent() * PhotoTextControllerItem.BORDER_WIDTH_FACTOR);
            setTextColor(model.getBorderColor());
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
            isDrawingBorder = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!isDrawingBorder) {
            super.invalidate();
        }
    }
}
