package app.filters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import java.io.IOException;

import library.SvgDocument;
import pic.caverock.androidsvg.SVGParseException;

/**
 * Image view for stickers. loadSvg parses an SVG asset, shows it as a picture, optionally painted
 * in one colour, and hands the drawable to the listener keyed by the asset path. PNG stickers are
 * set into it like into any ImageView.
 */
public class SvgImageView extends ImageView {

  /**
   * Colour value that keeps the file's own colours.
   */
  private static final int ORIGINAL_COLORS = -1;

  private OnSvgLoadedListener svgLoadListener;

  public SvgImageView(Context context) {
    super(context);
  }

  public void setSvgLoadListener(OnSvgLoadedListener listener) {
    this.svgLoadListener = listener;
  }

  /**
   * Loads synchronously on the calling thread. assetPath is relative to the assets folder and is
   * the tag the listener gets. A color other than -1 paints every drawn pixel in that colour; its
   * alpha is ignored (the callers pass 0xffffff for white), so the result is opaque.
   */
  public void loadSvg(String assetPath, int color) throws SVGParseException, IOException {
    Picture picture = SvgDocument.fromAsset(getContext().getAssets(), assetPath).renderToPicture();
    if (color != ORIGINAL_COLORS) {
      picture = tint(picture, color | 0xff000000);
    }
    PictureDrawable drawable = new PictureDrawable(picture);
    setImageDrawable(drawable);
    if (svgLoadListener != null) {
      svgLoadListener.onSvgLoaded(drawable, assetPath);
    }
  }

  /**
   * Records the picture again through a layer whose paint keeps only the shape (SRC_IN) in the
   * given colour.
   */
  private static Picture tint(Picture source, int color) {
    int width = source.getWidth();
    int height = source.getHeight();
    Picture tinted = new Picture();
    Canvas canvas = tinted.beginRecording(width, height);
    Paint paint = new Paint();
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);
    canvas.drawPicture(source);
    canvas.restore();
    tinted.endRecording();
    return tinted;
  }

  public interface OnSvgLoadedListener {

    void onSvgLoaded(PictureDrawable drawable, String tag);
  }
}
