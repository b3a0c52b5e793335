/*
 * View that fills one fixed-color triangle covering the part above its diagonal from top-left to
 * bottom-right. The path is rebuilt on every layout from the current size, and onDraw fills it, so
 * layout must run before the first draw.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class UpgradeTriangleView extends View {

    private Path path;
    private Paint paint;

    public UpgradeTriangleView( Context context ) {
        super( context );
        init();
    }

    public UpgradeTriangleView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public UpgradeTriangleView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        init();
    }

    private void init() {

        // Stroke width 0 with the fill style: only the filled area is drawn.
        paint = new Paint();
        paint.setStrokeWidth( 0 );
        paint.setStyle( Paint.Style.FILL );
        paint.setColor( Color.parseColor( "#DCA02F" ) );
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );

        // The corners are top-left, bottom-right and top-right, the upper-right half of the view.
        // With a single simple triangle, the even-odd rule fills the same area as the default
        // rule.
        path = new Path();
        path.moveTo( 0, 0 );
        path.lineTo( getWidth(), getHeight() );
        path.lineTo( getWidth(), 0 );
        path.close();
        path.setFillType( Path.FillType.EVEN_ODD );
    }
}
