package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text;

import android.graphics.Color;

/**
 * Settings of one text sticker, passed between the editor and the sticker board as JSON. font is
 * an asset path such as "fonts_edit/..."; null keeps the default typeface. The percents run from 0
 * to 1: borderPercent sets the outline width, scalePercent the extra horizontal stretch.
 */
public class PhotoTextModel {
    private String text;
    private String font;
    private int color = Color.WHITE;
    private int borderColor = Color.BLACK;
    private float borderPercent = 0;
    private float scalePercent = 0;

    public PhotoTextModel() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public float getBorderPercent() {
        return borderPercent;
    }

    public void setBorderPercent(float borderPercent) {
        this.borderPercent = borderPercent;
    }

    public float getScalePercent() {
        return scalePercent;
    }

    public void setScalePercent(float scalePercent) {
        this.scalePercent = scalePercent;
    }
}
