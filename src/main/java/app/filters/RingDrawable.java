/*
 * Draws a stroked oval, rotated about its centre, whose paint uses a vertical gradient made of a
 * base colour overlaid with four tint colours. The gradient is rebuilt in draw only while
 * shaderDirty is set. That happens on bounds changes and when the colour list yields a new colour
 * for the state. radius sets both the gradient band size and the padding.
 */
package app.filters;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;

public final class RingDrawable extends Drawable {
  Rect rect;
  RingState constantState;
  public int color;
  public ColorStateList colors;
  Paint paint;
  float radius;
  float rotation;
  RectF ovalBounds;
  private int topColor;
  private int bottomColor;
  private int upperMidColor;
  private int lowerMidColor;
  public boolean shaderDirty;

  @Override
  public final Drawable.ConstantState getConstantState() {
    return constantState;
  }

  @Override
  public final void draw(Canvas canvas) {
    if (shaderDirty) {
      final Paint paint = this.paint;
      final Rect rect = this.rect;
      copyBounds(rect);
      // Band height as a fraction of the bounds height. For example, radius 8 on a 64-pixel-tall
      // rect gives 0.125, so the stops are 0, 0.125, 0.5, 0.5, 0.875 and 1.
      final float borderFraction = this.radius / (float) rect.height();
      int top = ColorUtils.compositeColors(topColor, color);
      int upperMid = ColorUtils.compositeColors(upperMidColor, color);
      // The middle colours zero the tint's alpha, so both sides of the 0.5 stop show the plain
      // base colour and each tint fades toward the centre.
      int upperMidClear = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(upperMidColor, 0), color);
      int lowerMidClear = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(lowerMidColor, 0), color);
      int lowerMid = ColorUtils.compositeColors(lowerMidColor, color);
      int bottom = ColorUtils.compositeColors(bottomColor, color);
      final int[] gradientColors = new int[] { top, upperMid, upperMidClear, lowerMidClear, lowerMid, bottom };
      final float[] stops = new float[] { 0.0F, borderFraction, 0.5F, 0.5F, 1.0F - borderFraction, 1.0F };
      final LinearGradient shader = new LinearGradient(0.0F, rect.top, 0.0F, rect.bottom, gradientColors, stops, Shader.TileMode.CLAMP);
      paint.setShader(shader);
      shaderDirty = false;
    }
    // Insetting by half the stroke width keeps the whole stroke inside the bounds.
    final float halfStroke = this.paint.getStrokeWidth() / 2.0F;
    RectF oval = ovalBounds;
    copyBounds(this.rect);
    oval.set(this.rect);
    oval.left += halfStroke;
    oval.top += halfStroke;
    oval.right -= halfStroke;
    oval.bottom -= halfStroke;
    canvas.save();
    canvas.rotate(rotation, oval.centerX(), oval.centerY());
    canvas.drawOval(oval, this.paint);
    canvas.restore();
  }

  @Override
  public final boolean getPadding(Rect rect) {
    // Every side gets the radius, rounded to whole pixels.
    int inset = Math.round(radius);
    rect.set(inset, inset, inset, inset);
    return true;
  }

  @Override
  public final void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public final void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
    invalidateSelf();
  }

  @Override
  public final int getOpacity() {
    // -3 and -2 are PixelFormat.TRANSLUCENT and PixelFormat.TRANSPARENT.
    if (radius > 0.0F) {
      return -3;
    }
    return -2;
  }

  @Override
  protected final void onBoundsChange(Rect r) {
    shaderDirty = true;
  }

  @Override
  public final boolean isStateful() {
    ColorStateList colors = this.colors;
    if (!(colors != null && colors.isStateful())) {
      return super.isStateful();
    }
    return true;
  }

  @Override
  protected final boolean onStateChange(int[] state) {
    ColorStateList colors = this.colors;
    if (colors != null) {
      int color = colors.getColorForState(state, this.color);
      if (color != this.color) {
        shaderDirty = true;
        this.color = color;
      }
    }
    if (shaderDirty) {
      invalidateSelf();
    }
    // Also returns true when a bounds change had already marked the shader dirty, even without a
    // colour change.
    return shaderDirty;
  }

  final class RingState extends Drawable.ConstantState {
    RingDrawable owner;

    @Override
    public final Drawable newDrawable() {
      // Hands back the owning instance rather than a new drawable, so every holder of this state
      // shares one drawable.
      return owner;
    }

    @Override
    public final int getChangingConfigurations() {
      return 0;
    }
  }
}
