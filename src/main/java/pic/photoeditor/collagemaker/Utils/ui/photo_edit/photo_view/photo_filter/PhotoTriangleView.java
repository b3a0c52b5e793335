/*
 * Draws a filled triangle in the text colour, apex at the top centre and base along the bottom
 * edge, instead of any text, since onDraw never calls the TextView drawing. onLayout rebuilds the
 * path on each layout, so a draw before the first layout would get a null path.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class PhotoTriangleView extends TextView {
  private Path path;
  private Paint paint = new Paint();

  public PhotoTriangleView(Context context) {
    super(context);
  }

  public PhotoTriangleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PhotoTriangleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override protected void onDraw(Canvas canvas) {
    paint.setColor(getTextColors().getDefaultColor());
    paint.setStyle(Paint.Style.FILL);
    canvas.drawPath(path, paint);
    canvas.drawLine(getWidth() / 2, 0, getWidth(), getHeight(), paint);
    canvas.drawLine(getWidth() / 2, 0, 0, getHeight(), paint);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    path = new Path();
    // Integer division puts the apex at x 10 for a width of 21; the base runs one pixel past each
    // side.
    path.moveTo(getWidth() / 2, 0);
    path.lineTo(getWidth() + 1, getHeight());
    path.lineTo(-1, getHeight());
    path.lineTo(getWidth() / 2, 0);
    path.close();
  }
}
