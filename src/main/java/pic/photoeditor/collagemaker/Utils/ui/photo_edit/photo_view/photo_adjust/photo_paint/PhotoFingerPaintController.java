/*
 * Lets the user paint a soft-edged mask over an image with a finger, and blends that mask into
 * what the paint view shows. Touches are mapped into bitmap coordinates and stamped along the
 * stroke as radial gradients into bitmapMask; draw then cuts the painted areas out of the screen
 * canvas. While the finger is down and the brush is small on screen, a magnified loupe is drawn
 * above the finger. It holds the bitmap, the mask holes and a snapshot of the GL surface (cacheGl)
 * taken on the render thread. Painting reaches the mask only after onSizeChanged has created it.
 * init runs once and may start a looping finger help animation that uses the same stamping code
 * until the first touch cancels it.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_paint;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;

public class PhotoFingerPaintController extends PhotoBasePaintController {
    /**
     * Magnification inside the loupe circle; it also scales the brush ring radius used when
     * placing the loupe.
     */
    public static final float LOOP_SCALE = 1.2f;
    /**
     * Only its intrinsic width is read, to size the center cross drawn by drawOvalAbstract.
     */
    private Drawable pointDrawable = null;
    /**
     * Last stamped point in bitmap coordinates; null starts a new stroke, so the first stamp lands
     * exactly on the touch point.
     */
    private PointF previousPoint = null;
    /**
     * Painted mask; it may be a fraction of the view size (see onSizeChanged), so every use scales
     * it to full bounds.
     */
    private Bitmap bitmapMask;
    private boolean maskMode;
    /**
     * Pixels read back from the GL surface; inside the loupe they are drawn behind the image and
     * show only through the mask holes.
     */
    private Bitmap cacheGl;
    private PhotoBasePercentViewFragment basePercentViewFragment;
    private PaintViewController paintViewController;

    private boolean eraseMode;
    private float lineWidth;
    private float shadowWidth;
    private float loopStrokeWidth;
    /**
     * Posts to the looper of the thread that constructs this controller; the help runnable reposts
     * itself here.
     */
    private Handler animationHandler = new Handler();
    private Runnable animationRunnable = new HelpAnimationRunnable();

    /**
     * When false, neither the cursor rings nor the loupe are drawn.
     */
    boolean areaVisibility = true;
    /**
     * Seek bar percent at the time cacheGl was captured; -1 makes the equality test in
     * isMaySkipImageUpdate fail for any other percent, forcing a recapture.
     */
    private double cacheGlPercent = -1f;
    private int colorWhiteTransparent = Color.parseColor("#80ffffff");

    /**
     * Alpha multiplier for each stamp: 1 gives alpha 255, 0.5 gives 127.
     */
    double flow = 1;

    /**
     * Overwritten in init from a dimension resource; feeds the loupe offset and loupSize.
     */
    public float headerSize = 45;
    private boolean isAnimationCanceled = false;
    private boolean isInited = false;
    private boolean isPressed = false;
    /**
     * Screen-pixel radius of the outer ring above which no loupe is shown; init replaces the
     * default with a physical size converted to pixels.
     */
    public double loopRadiusMax = 13;
    /**
     * Upper bound of the loupe offset before the lower clamps in drawLoupeView apply.
     */
    public double loupSize = 60;
    private Paint painrMask = new Paint();

    /**
     * Inner, fully opaque part of the brush as a fraction of getRadiusMax; onSizeChanged sets
     * 0.25.
     */
    float radiusPercent;

    /**
     * Outer edge of the brush as a fraction of getRadiusMax; onSizeChanged sets 0.5, and the stamp
     * fades from the inner to this radius.
     */
    float radiusExternalPercent;

    /**
     * With a maximum of 200 bitmap pixels and the default 0.5, this gives 100. When getRadiusMax
     * is 0 (no paint view yet) the product is 0 and 1 is used, so later divisions and gradients
     * never see a zero radius.
     */
    private float getRadiusExternal() {
        float r = radiusExternalPercent * getRadiusMax();
        if(r <=0){
            r = 1f;
            // set some preview radius
        }
        return r;
    }


    /**
     * Same rule as getRadiusExternal: 0.25 of a 200-pixel maximum gives 50, and a non-positive
     * product falls back to 1.
     */
    private float getRadius() {
        float r = radiusPercent * getRadiusMax();
        if(r <=0){
            r=1f;
            // set some preview radius
        }
        return  r;
    }


    /**
     * CLEAR ignores the color and sets every pixel to transparent, so nothing is masked
     * afterwards.
     */
    public void clearMask() {
        if(bitmapMask == null || bitmapMask.isRecycled()){
            return;
        }
        new Canvas(bitmapMask).drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
    }

    /**
     * Marks the GL snapshot stale, then recaptures it.
     */
    class ResetCacheRunnable implements Runnable {
        @Override
        public void run() {
            cacheGlPercent = -1f;
            updateGlCache();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The reset is posted to the main looper with a 100 ms delay instead of running inside the
        // callback.
        final ResetCacheRunnable resetCacheRunnable = new ResetCacheRunnable();
        new Handler(Looper.getMainLooper()).postDelayed(resetCacheRunnable, 100);
    }

    /**
     * Returns the live mask itself; the source argument is not read.
     */
    public Bitmap getMask(Bitmap source) {
        return bitmapMask;
    }

    /**
     * The first call keeps a mutable copy. Later calls scale the given bitmap into the existing
     * mask with the default source-over mode, so it is blended onto the current mask. For example,
     * a 400x300 input is drawn down into a 200x150 mask.
     */
    public void setBitmapMask(Bitmap bitmap) {
        if(bitmap == null || bitmap.isRecycled()){
            return;
        }
        if(bitmapMask == null || bitmapMask.isRecycled()){
            bitmapMask = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rect2 = new Rect(0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
        new Canvas(bitmapMask).drawBitmap(bitmap, rect1, rect2, paint);
    }

    /**
     * SRC_OUT keeps the given color only where the mask is transparent, weighted by one minus the
     * mask alpha. Painted areas therefore become empty and unpainted areas become filled.
     */
    public void insvertMask() {
        if(bitmapMask == null || bitmapMask.isRecycled()){
            return;
        }
        new Canvas(bitmapMask).drawColor(0xFF0A40C8, PorterDuff.Mode.SRC_OUT);
    }

    public boolean getMaskMode() {
        return maskMode;
    }

    public boolean getEraseMode() {
        return eraseMode;
    }

    public boolean getAreaVisiblility() {
        return areaVisibility;
    }

    public void setBasePercentViewFragment(PhotoBasePercentViewFragment basePercentViewFragment) {
        this.basePercentViewFragment = basePercentViewFragment;
    }

    /**
     * Modifies source in place. DST_IN keeps source pixels only where the scaled mask is painted.
     * DST_OVER then draws the paint view's bitmap behind them, filling the areas the mask removed.
     * It needs bitmapMask to exist and the paint view's drawable to be a BitmapDrawable.
     */
    public Bitmap applayTo(Bitmap source) {
        PointF mid = new PointF(0, 0);
        PointF mid2 = new PointF(getWidth(), getHeight());

        painrMask.setDither(true);
        painrMask.setFilterBitmap(true);
        painrMask.setShader(null);
        painrMask.setXfermode(null);
        painrMask.setAlpha(0xFF);
        painrMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


        Rect rect1 = new Rect(0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
        Rect rect2 = new Rect(0, 0, source.getWidth(), source.getHeight());
        Canvas canvas = new Canvas(source);
        canvas.drawBitmap(bitmapMask, rect1, rect2, painrMask);

        final Bitmap bitmap1 = ((BitmapDrawable) getPaintView().getDrawable()).getBitmap();
        Rect rect3 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        Rect rect4 = new Rect(0, 0, source.getWidth(), source.getHeight());
        painrMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawBitmap(bitmap1, rect3, rect4, painrMask);

        return source;
    }

    @Override
    public void draw(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        // With the loupe shown, the cursor rings are drawn only inside the loupe, where
        // drawLoupeView calls drawVisiblePart with the cursor enabled.
        super.draw(canvas, bitmap, matrix);

        if(isLoopVisible()){
            drawLoupWithArea(canvas, bitmap, matrix);
        }else{
            drawVisiblePart(canvas, matrix, true);
        }

    }

    /**
     * Compares the outer ring's on-screen radius with loopRadiusMax. A brush drawn larger than
     * that never gets a loupe. The loupe also needs a pressed finger, a live snapshot and
     * areaVisibility.
     */
    public boolean isLoopVisible() {
        if(getPaintView() == null || getPaintView().getImageMatrix() == null ){
            return false;
        }
        float raduisOnScreen = getPaintView().getImageMatrix().mapRadius(getRadiusExternal());
//        big brush not need cache
        boolean bigBrush = raduisOnScreen > loopRadiusMax;
        boolean ret = !bigBrush && isPressed && cacheGl != null && !cacheGl.isRecycled() && areaVisibility;
        return ret;
    }

    private void drawLoupWithArea(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        drawVisiblePart(canvas, matrix, false);
        drawLoupeView(canvas, bitmap, matrix);
    }

    /**
     * Draws a circular, 1.2x magnified view of the area under the finger, placed above it. The
     * offset is both the circle's radius and the distance of its center above the finger, so the
     * circle's bottom touches the touch point. Example: smaller display side 1080 gives a screen
     * maximum of 180, ring 180*0.5*1.2=108. With finger y=500, header 150 and loupSize 225:
     * min(542,225)=225, max(225,108)=225, max(225,42)=225.
     */
    public void drawLoupeView(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        PointF currentCenterPoint = convertBitmapPointToScreen(matrix, getCenterPoint());



        Matrix reveseMatrix = new Matrix();
        matrix.invert(reveseMatrix);


        // clip canvas
        float loupSize = (float) this.loupSize;
        // if it is over finger, need to move it up
        final float offset = Math.max(
                Math.max(
                        Math.min(currentCenterPoint.y + headerSize - getRadiusMaxScreenSize()*radiusExternalPercent * LOOP_SCALE, loupSize)
                        , getRadiusMaxScreenSize()*radiusExternalPercent*LOOP_SCALE
                ),
                headerSize - getRadiusMaxScreenSize()*radiusExternalPercent * LOOP_SCALE
        );

        Path path = new Path();
        path.addCircle(currentCenterPoint.x, currentCenterPoint.y - offset, offset, Path.Direction.CCW);
        canvas.save();
        canvas.clipPath(path);
        // Scaling about the circle center, then translating up by offset in scaled space, puts the
        // content at the finger exactly on the circle center.
        canvas.scale(LOOP_SCALE, LOOP_SCALE, currentCenterPoint.x, currentCenterPoint.y - offset);
        canvas.translate(0, -offset);



        // Fills the clipped area, so parts outside the image get a dark background instead of the
        // canvas beneath.
        canvas.drawColor(Color.rgb(35, 35, 35));

        // draw original image into clipped canvas
        RectF dst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(dst);

        Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        canvas.drawBitmap(bitmap, rect1, dst, paint);

        // draw mask areas
        drawVisiblePart(canvas, matrix, true);

        // draw the rendered GL image, with applied adjust
        if (cacheGl != null && !cacheGl.isRecycled()) {
            // DST_OVER places the GL snapshot behind the existing pixels, so it appears only where
            // the mask removed the image.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            Rect rect = new Rect(0, 0, cacheGl.getWidth(), cacheGl.getHeight());
            canvas.drawBitmap(cacheGl, rect, dst, paint);
        }

        // Restoring first drops the clip and the transform, so the white ring is stroked at normal
        // scale around the whole circle.
        canvas.restore();

        getPaint().setXfermode(null);
        getPaint().setColor(Color.WHITE);
        getPaint().setStrokeWidth(loopStrokeWidth);
        canvas.drawPath(path, getPaint());
    }

    public void setPaintViewController(PaintViewController controller) {
        this.paintViewController = controller;
    }

    /**
     * Maps the bitmap corners (0,0) and (getWidth,getHeight) through the image matrix to get the
     * screen rectangle the mask covers. DST_OUT then erases canvas pixels in proportion to mask
     * alpha.
     */
    private void drawVisiblePart(Canvas canvas, Matrix matrix, boolean drawQursor) {
        if(bitmapMask != null && !bitmapMask.isRecycled())
        {
            PointF mid = new PointF(0, 0);
            PointF mid2 = new PointF(getWidth(), getHeight());
            PointF mid3 = convertBitmapPointToScreen(getImageMatrix(), mid);
            PointF mid4 = convertBitmapPointToScreen(getImageMatrix(), mid2);

            // cut the image out where the mask is painted
            painrMask.setDither(true);
            painrMask.setFilterBitmap(true);
            painrMask.setShader(null);
            painrMask.setAlpha(0xFF);
            painrMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            Rect rect1 = new Rect(0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
            Rect rect2 = new Rect((int) mid3.x, (int) mid3.y, (int) mid4.x, (int) mid4.y);

            canvas.drawBitmap(bitmapMask, rect1, rect2, painrMask);

            // Mask mode also draws the mask itself at alpha 0x59 over the hole, tinting the
            // painted area.
            if (maskMode) {
                painrMask.setXfermode(null);
                painrMask.setAlpha(0x59);
                canvas.drawBitmap(bitmapMask, rect1, rect2, painrMask);
            }
            // painrMask is shared with applayTo, so its alpha is restored to opaque after the tint
            // pass.
            painrMask.setAlpha(0xFF);
        }



        if (areaVisibility && drawQursor) {
            drawOval(canvas, matrix);
            drawPoints(canvas, matrix);
        }
    }

    @Override
    public void init(Context context) {
        // Guards against repeated init, which would start the help animation again and recompute
        // sizes.
        if(isInited == true){
            return;
        }
        isInited = true;
        super.init(context);
        lineWidth = Utils.dpToPx(1.5f, context);
        shadowWidth = Utils.dpToPx(3, context);
        loopStrokeWidth = Utils.dpToPx(2f, context);


        headerSize = context.getResources().getDimensionPixelOffset(R.dimen.headerHeight);
        loopRadiusMax = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 0.137795f, context.getResources().getDisplayMetrics());
        // The loupe offset cap is the larger of 1.5 headers and 1.5 times the loupe threshold
        // radius.
        loupSize = headerSize * 1.5;
        loupSize = Math.max(loupSize, loopRadiusMax * 1.5);


        pointDrawable = context.getResources().getDrawable(R.drawable.edit_lights_mask_fincer_center);
        SettingsApp service = new SettingsApp(context);
        // The help animation runs only until the user has touched once; that fact is stored
        // through SettingsApp.
        if (service.isMaskFingerHelpShowed()) {
            isAnimationCanceled = true;
        } else {
            startHelpAnimation();
        }
    }

    @Override
    public boolean onScale(float scaleFactor) {
        // Always reports the scale gesture as handled.
        super.onScale(scaleFactor);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, PaintView paintView) {

        // Only the first touch after an uncanceled help animation records that the help was shown.
        if (!isAnimationCanceled) {
            SettingsApp settingsApp = new SettingsApp(getContext());
            settingsApp.setMaskFingerHelpShowed(true);
        }
        cancelHelpAnimation();

        super.onTouchEvent(event, paintView);

        // A new stroke: the previous point is dropped so strokes are not joined, and a GL snapshot
        // is requested for the loupe.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            previousPoint = null;
            isPressed = true;

            updateGlCache();
        }

        // getAction is compared unmasked, so secondary-pointer down and up actions match neither
        // branch. Down and move stamp the mask and consume the event; up, cancel and outside only
        // release the loupe.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            drawPointOnMask(event);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP) {

            isPressed = false;
        }

        return false;
    }

    /**
     * Skips the capture when the snapshot matches the current seek bar percent. Otherwise it
     * queues a runnable on the GL thread, where pixels of the full surface size are read into
     * cacheGl. The runnable records the percent and posts an invalidate to the main thread.
     * requestRender makes the renderer run the queued work.
     */
    private void updateGlCache() {
        if(isMaySkipImageUpdate()){
            return;
        }
        Utils.resycle(cacheGl);
        if(paintViewController == null || paintViewController.getBasePercentViewFragment() == null ||
                paintViewController.getBasePercentViewFragment().getGpuImage() == null ||
                paintViewController.getBasePercentViewFragment().getGpuImage().getRenderer() == null ||
                paintViewController.getBasePercentViewFragment().getGlSurfaceView() == null
                ){
            return;
        }
        final SurfaceView glSurfaceView = paintViewController.getBasePercentViewFragment().getGlSurfaceView();
        GPUImage gpuImage = paintViewController.getBasePercentViewFragment().getGpuImage();
        gpuImage.getRenderer().runOnDrawGl(new GPUImageRenderer.RunnableGl() {
            @Override
            public void run(GL10 gl) {
                try {
                    Utils.resycle(cacheGl);
                    cacheGl = Utils.saveGlPixels(0, 0, glSurfaceView.getWidth(), glSurfaceView.getHeight(), gl);
                    if (basePercentViewFragment != null && basePercentViewFragment.getSeekBar() != null) {
                        cacheGlPercent =  basePercentViewFragment.getSeekBar().getPercent();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });


                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        gpuImage.requestRender();
    }

    /**
     * Exact equality of the seek bar percent with the stored double; any change in percent forces
     * a new capture.
     */
    private boolean isMaySkipImageUpdate() {
        return basePercentViewFragment != null
                && basePercentViewFragment.getSeekBar() != null
                && cacheGl != null
                && !cacheGl.isRecycled()
                && basePercentViewFragment.getSeekBar().getPercent() == cacheGlPercent;
    }

    @Override
    public void recycle() {
        super.recycle();
        // The mask is recycled but not nulled; later uses check isRecycled.
        if (bitmapMask != null) {
            bitmapMask.recycle();
        }
        Utils.resycle(cacheGl);
        cancelHelpAnimation();
        basePercentViewFragment = null;
    }

    public void setAreaVisibility(boolean isChecked)
    {
        this.areaVisibility = isChecked;
    }

    public void setEraseMode(boolean isChecked)
    {
        this.eraseMode = isChecked;
    }

    public void setMaskMode(boolean isChecked)
    {
        this.maskMode = isChecked;
    }


    @Override
    protected void onPointMoved(PointF oldScreen, PointF newScreen) {
        super.onPointMoved(oldScreen, newScreen);
    }

    public Bitmap getBitmapMask() {
        return bitmapMask;
    }


    /**
     * One sixth of the smaller display side, in screen pixels; a 1080x1920 display gives 180.
     */
    protected float getRadiusMaxScreenSize() {
        Rect rect = Utils.getDisplaySize(getContext());
        return Math.min(rect.width(), rect.height()) / 6f;
    }

    /**
     * Converts the screen maximum into bitmap units through the inverted image matrix. If the
     * image is shown at half size (scale 0.5), the inverse scale 2 turns 180 into 360. Without a
     * paint view it returns 0.
     */
    protected float getRadiusMax() {
        if(getPaintView() == null || getPaintView().getImageMatrix() == null){
            return 0f;
        }
        Matrix matrix = new Matrix(getPaintView().getImageMatrix());
        Matrix reveseMatrix = new Matrix();
        matrix.invert(reveseMatrix);

        float r = getRadiusMaxScreenSize();
        r = reveseMatrix.mapRadius(r);
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);

        // Radius percentages are reset on every size change, discarding any earlier brush size.
        radiusPercent = 0.25f;
        radiusExternalPercent = 0.5f;
        if(bitmapMask != null && !bitmapMask.isRecycled()){
            bitmapMask.recycle();
            bitmapMask = null;
        }
        {
            // Tries masks at 1/2, 1/3 … 1/29 of the view size and keeps the first that allocates;
            // a 1080x1920 view first tries 540x960. A dimension that reaches 0 makes createBitmap
            // throw, which is caught like a memory failure.
            for(int i = 2; i < 30; i++){
                // find acceptable minimal sclale, to avoid outOFMemmory
                try {
                    if(bitmapMask != null && !bitmapMask.isRecycled()){
                        bitmapMask.recycle();
                    }
                    bitmapMask = Bitmap.createBitmap(w/i, h/i,
                            Bitmap.Config.ARGB_8888);
                    // if finded, finish search
                    break;
                } catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }

        }

        // create 1x1 bitmap, if not success to create normal bitmap
        if(bitmapMask == null){
            bitmapMask = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Does its work only once. It stops the reposting runnable, wipes the demo strokes from the
     * mask and hides the help view.
     */
    public void cancelHelpAnimation() {
        try {
            if (!isAnimationCanceled) {
                isAnimationCanceled = true;
                animationHandler.removeCallbacks(animationRunnable);
                clearMaskBitmap();
                if (getPaintView() != null) {
                    View helpView = ((ViewGroup) getPaintView().getParent()).findViewById(R.id.help_view);
                    if (helpView != null) {
                        helpView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void clearMaskBitmap() {
        if (bitmapMask != null && !bitmapMask.isRecycled()) {
            // Under CLEAR the color value has no effect; all pixels become transparent.
            new Canvas(bitmapMask).drawColor(0xFFFF0000, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Two passes: a wider dark stroke first, then a thinner light stroke on top, so the rings stay
     * visible on light and dark images.
     */
    private void drawOval(Canvas canvas, Matrix matrix) {
        getPaint().setColor(Color.WHITE);
        getPaint().setXfermode(null);
        getPaint().setStrokeWidth(1);
        getPaint().setStyle(Paint.Style.STROKE);

        drawOvalAbstract(canvas, matrix, getPaint(), shadowWidth, 0x8E000000, 0x47000000);
        drawOvalAbstract(canvas, matrix, getPaint(), lineWidth, 0xCCFFFFFF, 0x66FFFFFF);
    }

    private void drawOvalAbstract(Canvas canvas, Matrix matrix, Paint paint, float shadowWidth, int colorInside, int colorOutside) {
        canvas.save();

        // The center uses the passed matrix, while both radii use getImageMatrix.
        PointF midImgScr = convertBitmapPointToScreen(matrix, getCenterPoint());

        float r = convertBitmapRadiusToScreen(getImageMatrix(), getRadius());
        float rExternal = convertBitmapRadiusToScreen(getImageMatrix(), getRadiusExternal());

        paint.setStrokeWidth(shadowWidth);
        paint.setColor(colorInside);
        // The center cross is shown only without the loupe. Its arms are half the drawable's
        // intrinsic width on each side.
        if (!isLoopVisible()) {
            // cross marking the center point
            int pointDrawableSize = pointDrawable.getIntrinsicWidth() / 2;

            canvas.drawLine(midImgScr.x - pointDrawableSize, midImgScr.y, midImgScr.x + pointDrawableSize, midImgScr.y, paint);
            canvas.drawLine(midImgScr.x, midImgScr.y - pointDrawableSize, midImgScr.x, midImgScr.y + pointDrawableSize, paint);
        }
        canvas.drawCircle(midImgScr.x, midImgScr.y, r, paint);
        paint.setColor(colorOutside);
        canvas.drawCircle(midImgScr.x, midImgScr.y, rExternal, paint);
        canvas.restore();
    }

    private void drawOvalGradient(Canvas canvas, Paint paint) {
        canvas.save();

        float x = getCenterPoint().x;
        float y = getCenterPoint().y;
        float r = getRadius();
        float rExternal = getRadiusExternal();

        // Ratio of the mask canvas height to getHeight(), which maps coordinates into the smaller
        // mask. Example: mask height 960 against 1920 gives 0.5. Center (400,600) becomes
        // (200,300), and an outer radius of 100 becomes 50.
        float canvasScale = canvas.getHeight() * 1f / getHeight();


        int colors[] = {0xFF0A40C8, 0x000A40C8};
        // Opaque up to r/rExternal (0.5 with the default percentages), then fading to transparent
        // at the outer edge.
        float poses[] = {r / rExternal, 1};

        float rOuter = rExternal;
        // A non-positive scaled radius is replaced so that the drawn radius becomes exactly 1
        // pixel.
        if (rExternal * canvasScale <= 0) {
            rOuter = 1f / canvasScale;
        }
        r = rOuter * canvasScale;
        RadialGradient gradient = new RadialGradient(x * canvasScale, y * canvasScale, r,
                colors, poses, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
        paint.setAlpha((int) (flow * 255));
        // The circle radius equals the gradient radius, so the MIRROR tile mode never repeats
        // inside it.
        canvas.drawCircle(x * canvasScale, y * canvasScale, r, paint);
        paint.setAlpha(0xFF);
        canvas.restore();
        paint.setShader(null);
    }

    private void drawPointOnMask(MotionEvent event) {
        // Touch coordinates are screen pixels; they are mapped through the inverse image matrix
        // into bitmap space before stamping.
        drawPointOnMask(convertScreenPointToBitmap(getImageMatrix(), new PointF(event.getX(), event.getY())));
    }

    /**
     * Stamps the brush every half outer radius along the segment from the previous point. Example:
     * r=100, previous (0,0), new (130,0): 130>50 gives floor(130/50)=2 stamps, at (65,0) and
     * (130,0). Moves of 50 or less stamp nothing and keep previousPoint, so small moves add up.
     * The first point of a stroke gets one stamp at itself.
     */
    private void drawPointOnMask(PointF _p) {
        getCenterPoint().set(_p.x, _p.y);
        float r = getRadiusExternal();

        if (previousPoint == null || distance(_p, previousPoint) > r * 0.5F) {
            if (previousPoint == null) {
                previousPoint = _p;
            }
            // interpolate between the previous and the current point
            int steps = (int) Math.floor(distance(_p, previousPoint) / (double) (r * 0.5F));
            if (steps <= 0) {
                steps = 1;
            }

            for (int i = 1; i <= steps; i++) {
                float x = previousPoint.x + (_p.x - previousPoint.x) * (i * 1f / steps);
                float y = previousPoint.y + (_p.y - previousPoint.y) * (i * 1f / steps);

                if (bitmapMask != null && !bitmapMask.isRecycled()) {
                    getPaint().setColor(0xFFFF0000);
                    // LIGHTEN keeps the brighter of brush and mask per channel, so overlapping
                    // stamps do not build up past full strength. Erase mode switches to DST_OUT,
                    // which removes mask alpha in the brush shape.
                    getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

                    if (eraseMode) {
                        getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    }

                    getPaint().setStyle(Paint.Style.FILL);
                    getPaint().setStrokeWidth(0);

                    getCenterPoint().set(x, y);
                    Canvas canvas = new Canvas(bitmapMask);
                    drawOvalGradient(canvas, getPaint());

                    // The paint is shared with cursor drawing, so its xfermode is reset after each
                    // stamp.
                    getPaint().setXfermode(null);
                }
            }
            // The center point is moved back to the touch itself, where the cursor rings are
            // drawn.
            getCenterPoint().set(_p.x, _p.y);
            previousPoint = _p;
        }

        invalidate();
    }

    private void startHelpAnimation() {
        try {
            // Failures here (no parent or no help view) are caught, and the animation still
            // starts.
            View helpView = ((ViewGroup) (getPaintView().getParent()))
                    .findViewById(R.id.help_view);
            helpView.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Running the runnable once starts its self-reposting loop.
        animationRunnable.run();
    }

    private void drawPoints(Canvas canvas, Matrix matrix) {
    }


    /**
     * Run help animation and request view atached to paint view
     */
    class HelpAnimationRunnable implements Runnable {

        /**
         * The four phases add up to the 5000 ms cycle used in run.
         */
        private static final int TIME_START_WAIT = 500;
        private static final int TIME_DOWN_MOVE = 3000;
        private static final int TIME_END_WAIT = 500;
        private static final int TIME_UP_MOVE = 1000;
        private long timeStart = 0;
        private View helpView = null;

        /**
         * Picks a phase from the time elapsed, modulo 5000 ms. For 0–500 ms it clears the mask at
         * the start point. From 500 to 3500 ms it paints along the diagonal. From 3500 to 4000 ms
         * it holds at the end. From 4000 to 5000 ms it moves back without painting. It reposts
         * with a 1 ms delay until canceled.
         */
        @Override
        public void run() {
            if (isAnimationCanceled)
                return;

            if (timeStart <= 0) {
                timeStart = System.currentTimeMillis();
            }
            long timeCurrent = (System.currentTimeMillis() - timeStart) % (5000);
            if (timeCurrent >= 0 && timeCurrent < (TIME_START_WAIT)) {
                clearMaskBitmap();
                PointF p = getPointByPecent(0f);
                setViewPosition(p, R.drawable.finger1);
                previousPoint = null;
            } else if (timeCurrent >= (TIME_START_WAIT) && timeCurrent < (TIME_START_WAIT + TIME_DOWN_MOVE)) {
                PointF p = getPointByPecent((timeCurrent - TIME_START_WAIT) * 1. / TIME_DOWN_MOVE);
                drawPointOnMask(p);
                setViewPosition(p, R.drawable.finger2);
            } else if (timeCurrent >= (TIME_START_WAIT + TIME_DOWN_MOVE) && timeCurrent < (TIME_START_WAIT + TIME_DOWN_MOVE + TIME_END_WAIT)) {
                PointF p = getPointByPecent(1);
                setViewPosition(p, R.drawable.finger1);
                invalidate();
            } else if (timeCurrent >= (TIME_START_WAIT + TIME_DOWN_MOVE + TIME_END_WAIT) && timeCurrent < ((TIME_START_WAIT + TIME_DOWN_MOVE + TIME_END_WAIT) + TIME_UP_MOVE)) {
                PointF p = getPointByPecent(1 - (timeCurrent - (TIME_START_WAIT + TIME_DOWN_MOVE + TIME_END_WAIT)) * 1. / TIME_UP_MOVE);
                setViewPosition(p, R.drawable.finger1);
                // Dropping the previous point during the return keeps the next pass from being
                // joined to this one.
                previousPoint = null;
            }

            if (!isAnimationCanceled) {
                animationHandler.postDelayed(this, 1);
            }
        }

        /**
         * Maps 0..1 onto 20%..80% of the width and height, along a diagonal: 0 gives 0.2, 0.5
         * gives 0.5, 1 gives 0.8.
         */
        private PointF getPointByPecent(double percent) {
            percent = percent * 100 * (80 - 20) / 100 / 100 + 20. / 100;
            double x = percent * getWidth();
            double y = percent * getHeight();
            PointF p = new PointF((float)x, (float)y);
            return p;
        }

        /**
         * Places the help image's top-left corner at the screen position of the given point.
         * Bottom and right margins are set from the parent size, so the view keeps its own size.
         * The view lookup is cached after the first success.
         */
        private void setViewPosition(PointF pScr, int idRes) {
            try {
                if(helpView == null){
                    helpView = ((ViewGroup) (getPaintView().getParent())).findViewById(R.id.help_view);
                }

                if(helpView != null){
                    ((ImageView)helpView).setImageResource(idRes);

                    FrameLayout parentHelpView = (FrameLayout)helpView.getParent();
                    int height = parentHelpView.getHeight();
                    int width = parentHelpView.getWidth();
                    PointF pScreen = convertBitmapPointToScreen(getImageMatrix(), pScr);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)helpView.getLayoutParams();
                    params.leftMargin = (int) pScreen.x;
                    params.topMargin = (int) pScreen.y;
                    params.bottomMargin = height - params.topMargin - helpView.getHeight();
                    params.rightMargin = width - params.leftMargin - helpView.getWidth();
                    helpView.setLayoutParams(params);
                    helpView.requestLayout();
                    parentHelpView.requestLayout();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
