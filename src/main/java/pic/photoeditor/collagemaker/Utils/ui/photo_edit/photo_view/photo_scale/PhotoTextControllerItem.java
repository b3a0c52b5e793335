package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextModel;

/**
 * Text sticker drawn from a PhotoTextModel: font asset, colour, outline and horizontal stretch
 * 1 + scalePercent. Lines are split at line breaks and centred. The text is laid out at
 * TEXT_SIZE; the item's matrix gives it its size on the bitmap.
 */
public class PhotoTextControllerItem extends PhotoControllerItem {

    private static final float TEXT_SIZE = 100f;
    /**
     * Outline width as a part of the text size at borderPercent 1; the text editor draws its
     * preview with the same value.
     */
    public static final float BORDER_WIDTH_FACTOR = 0.2f;

    private PhotoTextModel textModel;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF initRect = new RectF();
    private String[] lines = new String[0];
    private float lineHeight;
    private float padding;
    private float textWidth;

    public PhotoTextControllerItem(PhotoTextModel textModel, Context context, PhotoImageViewRotate view) {
        super(context, view);
        setTextModel(textModel);
    }

    public PhotoTextModel getTextModel() {
        return textModel;
    }

    /**
     * Lays the text out again. The item keeps its centre on the bitmap, so an edited text stays
     * where it was.
     */
    public void setTextModel(PhotoTextModel textModel) {
        float[] oldCenter = null;
        if (this.textModel != null) {
            oldCenter = new float[]{initRect.centerX(), initRect.centerY()};
            matrix.mapPoints(oldCenter);
        }
        this.textModel = textModel;
        layout();
        if (oldCenter != null) {
            float[] newCenter = new float[]{initRect.centerX(), initRect.centerY()};
            matrix.mapPoints(newCenter);
            matrix.postTranslate(oldCenter[0] - newCenter[0], oldCenter[1] - newCenter[1]);
        }
        if (view != null) {
            view.invalidate();
        }
    }

    private void layout() {
        paint.setTextSize(TEXT_SIZE);
        paint.setTypeface(loadTypeface());
        paint.setTextScaleX(1 + textModel.getScalePercent());
        String text = textModel.getText() == null ? "" : textModel.getText();
        lines = text.split("\n", -1);
        lineHeight = paint.getFontSpacing();
        textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        // Room for half the outline on each side.
        padding = getBorderWidth() / 2 + 2;
        initRect.set(0, 0, textWidth + 2 * padding, lines.length * lineHeight + 2 * padding);
    }

    private Typeface loadTypeface() {
        if (!TextUtils.isEmpty(textModel.getFont())) {
            try {
                return Typeface.createFromAsset(context.getAssets(), textModel.getFont());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Typeface.DEFAULT;
    }

    private float getBorderWidth() {
        return TEXT_SIZE * textModel.getBorderPercent() * BORDER_WIDTH_FACTOR;
    }

    @Override
    public RectF getInitRect() {
        return initRect;
    }

    @Override
    protected void drawItem(Canvas canvas) {
        float borderWidth = getBorderWidth();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            float x = padding + (textWidth - paint.measureText(line)) / 2;
            float y = padding + i * lineHeight - paint.ascent();
            // The outline goes under the fill, so the letters keep their full shape.
            if (borderWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(borderWidth);
                paint.setColor(textModel.getBorderColor());
                canvas.drawText(line, x, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textModel.getColor());
            canvas.drawText(line, x, y, paint);
        }
    }

    @Override
    public PhotoControllerItem duplicate() {
        PhotoTextControllerItem item = new PhotoTextControllerItem(textModel, context, view);
        item.color = color;
        item.matrix.set(matrix);
        return item;
    }
}
