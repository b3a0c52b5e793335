/*
 * Draws a color swatch as a filled circle in the padded area, adding a ring of the same color when
 * the view is selected. The color comes from the first attribute of the PhotoImageColorSelected
 * styleable or from setColor, and defaults to -1, which is opaque white as an ARGB int. One Paint
 * is reused for the ring and the fill, so onDraw must reset its style after drawing the ring.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public final class PhotoImageColorSelected extends View {
    /**
     * Reads no XML attributes, so color stays at -1 until setColor is called.
     */
    public PhotoImageColorSelected(Context context) {
        super(context);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0.0f);
        this.paint = paint;
        Context viewContext = getContext();
        this.colorSelection = viewContext.getResources().getColor(R.color.app_accent);
        // Ring thickness of 2dp, converted to pixels for this display.
        this.lineWidth = Utils.dpToPx(2.0f, getContext());
    }

    public PhotoImageColorSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(0.0f);
        paint = this.fillPaint;
        Context viewContext = getContext();
        this.colorSelection = viewContext.getResources().getColor(R.color.app_accent);
        this.lineWidth = Utils.dpToPx(2.0f, getContext());
        setAttrs(attrs);

    }

    public PhotoImageColorSelected(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(0.0f);
        paint = this.fillPaint;
        Context viewContext = getContext();
        this.colorSelection = viewContext.getResources().getColor(R.color.app_accent);
        this.lineWidth = Utils.dpToPx(2.0f, getContext());
        setAttrs(attrs);
    }

    public PhotoImageColorSelected(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(0.0f);
        paint = this.fillPaint;
        Context viewContext = getContext();
        this.colorSelection = viewContext.getResources().getColor(R.color.app_accent);
        this.lineWidth = Utils.dpToPx(2.0f, getContext());
        setAttrs(attrs);
    }

    private final void setAttrs(AttributeSet attrs) {
        // Attribute index 0 is the swatch color; the TypedArray is recycled right after use, as
        // the Android API requires.
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.PhotoImageColorSelected);
        this.color = a.getColor(0, -1);
        a.recycle();
    }

    public final void setColor(int color) {
        this.color = color;
    }

    private final Paint paint;
    Paint fillPaint;
    private final float lineWidth;
    private final int colorSelection;

    public final int getColor() {
        return this.color;
    }

    private int color = -1;

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The content rect excludes padding, and r is half its shorter side, e.g. 48×40 gives r =
        // 20.
        Rect viewRect = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float r = ((float) Math.min(viewRect.width(), viewRect.height())) / 2.0f;
        if (isSelected()) {
            // Selection ring drawn as a stroke outside the filled circle
            Paint strokePaint = this.paint;
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(this.lineWidth);
            this.paint.setColor(this.color);
            // The stroke is centred on radius r + lineWidth, so the ring covers r + lineWidth/2 to
            // r + 1.5·lineWidth. This leaves a gap of lineWidth/2 around the fill and reaches into
            // the padding, which must hold it or it is clipped.
            canvas.drawCircle(viewRect.exactCenterX(), viewRect.exactCenterY(), r + this.lineWidth, this.paint);
            Paint restoredPaint = this.paint;
            // Reset to fill so the swatch drawn below is solid rather than outlined.
            restoredPaint.setStyle(Paint.Style.FILL);
            restoredPaint.setStrokeWidth(0.0f);
        }
        this.paint.setColor(this.color);
        canvas.drawCircle(viewRect.exactCenterX(), viewRect.exactCenterY(), r, this.paint);
    }
}
