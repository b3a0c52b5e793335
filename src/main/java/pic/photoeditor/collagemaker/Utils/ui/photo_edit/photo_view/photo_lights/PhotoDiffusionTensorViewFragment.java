/*
 * Renders the editor's photo as a painting built from three brush passes, each driven by its own
 * PhotoDiffusionTask. TensorInitializer copies the source bitmap on a low-priority thread. It
 * initializes the first task, posts a first render, then initializes the second and third tasks
 * and notifies lock2 and lock3 so that a waiting render can go on. Each change of the main seek
 * bar or of the two added sliders goes through updatePercentageAll, which cancels the previous
 * render and queues a new one on executorQueue. Apply stays disabled until a render finishes;
 * ApplyRunnable then saves a PhotoTensorAction and hands the filtered bitmap to the activity.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import app.DisplayOptions;
import app.FileUtils;
import app.ImageLoader;
import app.ImageSize;
import app.ScaleType;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.ExecutorQueue;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.PercentScroller;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoTensorAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor.PhotoBrashParams;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor.PhotoDiffusionTask;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor.PhotoDiffusionTaskListener;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoSvgHash;

public class PhotoDiffusionTensorViewFragment extends PhotoBasePercentViewFragment implements PhotoDiffusionTaskListener {
    /**
     * TensorInitializer creates all three tasks from the same bitmap copy. A render returns early
     * if task 1 is not ready, but blocks on lock2 and lock3 until tasks 2 and 3 are.
     */
    private PhotoDiffusionTask diffusionTask1;
    private PhotoDiffusionTask diffusionTask2;
    private PhotoDiffusionTask diffusionTask3;
    private PhotoBrashParams brashParams;
    private Bitmap bitmapOrig;
    /**
     * Created lazily by the first updatePercentageAll. updateImage replaces its second input with
     * each newly painted bitmap.
     */
    private GPUImageTwoInputFilter filter;
    /**
     * Replaced by a fresh flag for every render after the old one is set to true, so a stale
     * render and its drawBrushes calls see their own flag flip and stop. onDetachedFromWindow sets
     * it as well.
     */
    private AtomicBoolean cancelSignal = new AtomicBoolean(false);
    /**
     * Read by onApplay, so a tap on apply does nothing while a render is running or has been
     * cancelled.
     */
    private boolean isFinish = false;
    /**
     * Makes onImageSetted start TensorInitializer only for the first image.
     */
    private boolean isFirst = true;
    /**
     * Monitors a render waits on until TensorInitializer reports that task 2 or task 3 is
     * initialized.
     */
    Object lock2 = new Object();
    Object lock3 = new Object();
    private int num = 0;
    /**
     * Written only inside a render that gets past its readiness check, so a render that bails out
     * leaves them unchanged and the next call queues again.
     */
    private float oldPercentage = -1;
    private float oldSensitivityPercentage = -1;
    private float oldStrokePercentage = -1;
    /**
     * Also summed into the progress bar's maximum by ProgressUpdater.
     */
    private int strokeCount1, strokeCount2, strokeCount3;
    private PercentScroller strokePercentage;
    private PercentScroller sensitivityPercentage;
    private SeekBar seekBarProgress;
    /**
     * Reset to 0 when a render starts and incremented by every updateImage call.
     */
    private int progress = 0;
    private ExecutorQueue executorQueue;
    /**
     * The most recently queued render, kept so it can be removed from the queue if it has not
     * started yet.
     */
    private Runnable runnable;


    public PhotoDiffusionTensorViewFragment(Context context) {
        super(context);
    }

    public PhotoDiffusionTensorViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDiffusionTensorViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initMaskFilter() {
        super.initMaskFilter();
    }

    /**
     * Must be set before any render runs, because the render reads brushes, paper and alpha from
     * it without a null check.
     */
    public void setBrashParams(PhotoBrashParams brashParams) {
        this.brashParams = brashParams;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops queued work and flags the running render to stop, so no drawing continues after
        // the view leaves the window.
        super.onDetachedFromWindow();
        try {
            if (executorQueue != null) {
                executorQueue.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cancelSignal != null) {
            cancelSignal.set(true);
        }
    }

    @Override
    protected void init() {
        // The three inserts all go to index 2 of the first child LinearLayout, each pushing the
        // previous one down. The final order is progress bar, sensitivity slider, then stroke
        // slider.
        super.init();
        setFinishState(false);
        seekBarProgress = new SeekBar(getContext());
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_tensor_slider, null);
        strokePercentage = (PercentScroller) view1.findViewById(R.id.percentScroller);
        strokePercentage.setListener(new StrokePercentListener());

        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_tensor_slider, null);
        sensitivityPercentage = (PercentScroller) view2.findViewById(R.id.percentScroller);
        sensitivityPercentage.setListener(new SensitivityPercentListener());


        // Assumes the base layout's first child is a LinearLayout; the cast throws otherwise.
        LinearLayout linearLayout = (LinearLayout) getChildAt(0);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPx(50, getContext()));
        lp.width = 0;
        linearLayout.addView(view1, 2, lp);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPx(50, getContext()));
        lp.width = 0;
        linearLayout.addView(view2, 2, lp2);

        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = 0;
        linearLayout.addView(seekBarProgress, 2, lp3);


        setTitle(R.string.edit_tool_lights_noise);
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.5);
        getSeekBar().setFromZero(true);


        // Started here so that renders queued by later slider changes have a worker to run on.
        executorQueue = new ExecutorQueue();
        executorQueue.start();
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        // Records the main seek bar's percentage under the "tensorFilter" key for history.
        return new PhotoAdjustAction("tensorFilter", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void onApplay() {
        // Apply is ignored until setFinishState(true) has been reached by a complete render.
        if (isFinish) {
            super.onApplay();
        }
    }

    @Override
    public void applayStandart() {
        // Saving and full-size filtering run on a new thread so the UI thread is not blocked.
        activity.showWater();
        new Thread(new ApplyRunnable()).start();
    }

    @Override
    protected void onImageSetted() {
        // The updatePercentage right after it usually queues a render that returns at once, since
        // task 1 is not yet initialized. TensorInitializer posts another refresh once it is.
        if (isFirst) {
            isFirst = false;
            new Thread(new TensorInitializer()).start();
        }
        updatePercentage((float) getSeekBar().getPercent());

    }

    @Override
    protected void updatePercentage(float percentage) {
        // The argument is ignored and the main seek bar is read instead, which is why the slider
        // listeners can pass 0.
        updatePercentageAll((float) getSeekBar().getPercent());
    }

    protected void updatePercentageAll(final float percentage) {
        final float finalPercentage = Utils.range(percentage, 0.25, 0.6);

        // A render is queued only when the main value or one of the two sliders differs from what
        // the last completed render start recorded.
        if (finalPercentage != oldPercentage || (float) strokePercentage.getPercent() != oldStrokePercentage || (float) sensitivityPercentage.getPercent() != oldSensitivityPercentage) {
            if (filter == null) {

                // The shader outputs the second texture's colour and ignores the first, so the
                // screen shows exactly the painted bitmap.
                filter = new GPUImageTwoInputFilter("varying highp vec2 textureCoordinate;\n" +
                        " varying highp vec2 textureCoordinate2;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform sampler2D inputImageTexture2;\n" +
                        "\n" +
                        " void main()\n" +
                        " {\n" +
                        "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "   lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                        "\n" +
                        "   gl_FragColor = textureColor2;\n" +
                        " }");

            }
            if (gpuImage.getBitmapSrc() == null) {
                return;
            }

            // Drops a render that is still waiting in the queue so that only the newest settings
            // get drawn.
            if (runnable != null)
                executorQueue.remove(runnable);

            // The old flag is set before being replaced; the new one is captured as a final local
            // so this render checks only its own signal.
            cancelSignal.set(true);
            cancelSignal = new AtomicBoolean(false);
            final AtomicBoolean cancelSignalFinal = cancelSignal;
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Maximum priority, so interactive renders outrun the minimum-priority
                    // TensorInitializer.
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    if (diffusionTask1 == null || !diffusionTask1.isInited() || cancelSignalFinal.get())
                        return;

                    oldPercentage = finalPercentage;
                    oldSensitivityPercentage = (float) sensitivityPercentage.getPercent();
                    oldStrokePercentage = (float) strokePercentage.getPercent();

                    // Clears the progress bar and disables apply before painting starts.
                    progress = 0;
                    updateProgress();
                    setFinishState(false);
                    // A blank canvas the size of the source; all three passes paint onto this same
                    // bitmap, in order.
                    Bitmap bitmapShow = Bitmap.createBitmap(gpuImage.getBitmapSrc().getWidth(), gpuImage.getBitmapSrc().getHeight(), Bitmap.Config.ARGB_8888);

                    // With a paper resource, the paper is stretched over the canvas as background.
                    // The GPU chain becomes the display filter, then a plain GPUImageFilter pass,
                    // then a multiply blend with the paper.
                    if (brashParams.getPaper() > 0) {
                        Bitmap paper = ((BitmapDrawable) getContext().getResources().getDrawable(brashParams.getPaper())).getBitmap();
                        Canvas canvas = new Canvas(bitmapShow);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        canvas.drawBitmap(paper, new Rect(0, 0, paper.getWidth(), paper.getHeight()), new RectF(0, 0, bitmapShow.getWidth(), bitmapShow.getHeight()), paint);
                        List<GPUImageFilter> filters = new ArrayList<>();
                        filters.add(filter);
                        GPUImageMultiplyBlendFilter multiplyBlendFilter = new GPUImageMultiplyBlendFilter();
                        multiplyBlendFilter.setBitmap(paper);
                        GPUImageFilter addBrightnessFilter = new GPUImageFilter();
                        filters.add(addBrightnessFilter);
                        filters.add(multiplyBlendFilter);
                        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);
                        gpuImage.setFilter(filterGroup);
                    } else {
                        gpuImage.setFilter(filter);
                    }
                    // Stroke counts scale with the stroke slider; at 0.5 they are 20000, 15000 and
                    // 15000.
                    strokeCount1 = (int) (strokePercentage.getPercent() * 20000 * 2);
                    strokeCount2 = (int) (strokePercentage.getPercent() * 15000 * 2);
                    strokeCount3 = (int) (strokePercentage.getPercent() * 15000 * 2);
                    // Task 1's minimum force is sensitivity × 0 × 2, which is always 0. Tasks 2
                    // and 3 get 0.2 and 0.4 times the sensitivity.
                    diffusionTask1.setTensorForceMinPercentage((sensitivityPercentage.getPercent() * 0) * 2);
                    diffusionTask1.setMaxTensorPointsCount(strokeCount1);
                    // The sorted points are copied into brashParams together with the scale, so
                    // the saved PhotoTensorAction carries what this pass drew.
                    diffusionTask1.sortTensorPoints(brashParams.getBrush1().length);
                    brashParams.setTensorPoints1(diffusionTask1.getTensorPoints());
                    // Brush scale halves per pass: with a main value of 0.5, pass 1 uses 1.0, pass
                    // 2 uses 0.5 and pass 3 uses 0.25.
                    brashParams.setScaleBrush1(finalPercentage * 2);
                    diffusionTask1.drawBrushes(bitmapShow, brashParams.getBrush1(), brashParams.getBrush1Texture(), finalPercentage * 2, cancelSignalFinal, brashParams.getAlpha(), brashParams.getTensorPoints1(), getContext(), diffusionTask1.getBitmapOrig(), PhotoDiffusionTensorViewFragment.this);
                    // A cancelled render stops between passes and never shows a partial result
                    // through the final updateImage.
                    if (cancelSignalFinal.get() || diffusionTask2 == null)
                        return;
                    // The while loop re-checks isInited after each wake-up, so spurious wake-ups
                    // cannot let pass 2 start early.
                    if (diffusionTask2 == null || !diffusionTask2.isInited()) {
                        try {
                            synchronized (lock2) {
                                while (!diffusionTask2.isInited())
                                    lock2.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    diffusionTask2.setTensorForceMinPercentage((sensitivityPercentage.getPercent() * 0.1) * 2);
                    diffusionTask2.setMaxTensorPointsCount(strokeCount2);
                    diffusionTask2.sortTensorPoints(brashParams.getBrush2().length);
                    brashParams.setTensorPoints2(diffusionTask2.getTensorPoints());
                    brashParams.setScaleBrush2(2.0f * finalPercentage / 2);
                    diffusionTask2.drawBrushes(bitmapShow, brashParams.getBrush2(), brashParams.getBrush2Texture(), finalPercentage * 2 / 2, cancelSignalFinal, brashParams.getAlpha(), brashParams.getTensorPoints2(), getContext(), diffusionTask2.getBitmapOrig(), PhotoDiffusionTensorViewFragment.this);
                    if (cancelSignalFinal.get() || diffusionTask3 == null)
                        return;

                    // Same wait as for task 2, using lock3, which TensorInitializer notifies after
                    // task 3 initializes.
                    if (diffusionTask3 == null || !diffusionTask3.isInited()) {
                        try {
                            synchronized (lock3) {
                                while (!diffusionTask3.isInited())
                                    lock3.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    diffusionTask3.setTensorForceMinPercentage((sensitivityPercentage.getPercent() * 0.2) * 2);
                    diffusionTask3.setMaxTensorPointsCount(strokeCount3);
                    diffusionTask3.sortTensorPoints(brashParams.getBrush3().length);
                    brashParams.setTensorPoints3(diffusionTask3.getTensorPoints());
                    brashParams.setScaleBrush3(2.0f * finalPercentage / 4);
                    diffusionTask3.drawBrushes(bitmapShow, brashParams.getBrush3(), brashParams.getBrush3Texture(), finalPercentage * 2 / 4, cancelSignalFinal, brashParams.getAlpha(), brashParams.getTensorPoints3(), getContext(), diffusionTask3.getBitmapOrig(), PhotoDiffusionTensorViewFragment.this);
                    if (cancelSignalFinal.get())
                        return;

                    // Shows the finished bitmap, then marks the render finished so apply becomes
                    // enabled.
                    updateImage(bitmapShow);
                    progress = seekBarProgress.getMax();
                    setFinishState(true);
                }
            };

            executorQueue.add(runnable);

        }
    }


    /**
     * The field changes at once on the calling thread; the apply button's state is changed on the
     * main thread via a posted task.
     */
    private void setFinishState(final boolean isFinish) {
        this.isFinish = isFinish;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getApplayView().setEnabled(isFinish);
            }
        });
    }

    private void updateProgress() {
        new Handler(Looper.getMainLooper()).post(new ProgressUpdater());
    }

    public static File getOutputMediaFileHashForUndo(int index, Context context) {
        // Undo images live in an "undo" folder of the cache directory; the method returns null
        // when that folder cannot be created.
        File undoDir = new File(FileUtils.getCacheDirectory(context, true), "undo");
        if (!undoDir.exists() && !undoDir.mkdirs()) {
            return null;
        }
        try {
            // keeps the undo images out of the media scanner
            File noMedia = new File(undoDir.getPath() + File.separator + ".nomedia");
            // A failure to create the marker file is only logged and does not prevent the path
            // from being returned.
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // For example, index 3 gives undo/IMG_3.jpg.
        return new File(undoDir.getPath() + File.separator + "IMG_" + index + ".jpg");
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.DiffusionTensor";
    }

    class StrokePercentListener implements PercentScroller.Listener {
        @Override
        public void onPercentChanged(double percent) {
            updatePercentage(0);
        }
    }

    class SensitivityPercentListener implements PercentScroller.Listener {
        @Override
        public void onPercentChanged(double percent) {
            updatePercentage(0);
        }
    }

    class TensorInitializer implements Runnable {
        @Override
        public void run() {
            // Minimum priority leaves the CPU to renders. The steps must stay in this order
            // because renders rely on task 1 being ready first.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            ((PhotoEditActivity) getContext()).showWater();

            // A mutable ARGB_8888 copy shared by all three tasks, so later changes to the source
            // bitmap do not affect them.
            bitmapOrig = gpuImage.getBitmapSrc().copy(Bitmap.Config.ARGB_8888, true);
            diffusionTask1 = new PhotoDiffusionTask(getContext(), bitmapOrig, 0.02, 4);
            diffusionTask2 = new PhotoDiffusionTask(getContext(), bitmapOrig, 0.01, 2);
            diffusionTask3 = new PhotoDiffusionTask(getContext(), bitmapOrig, 0.005, 2);

            diffusionTask1.initTensor();

            ((PhotoEditActivity) getContext()).hideWater();
            // Posts a refresh once task 1 is ready, so the first real render starts while tasks 2
            // and 3 are still initializing.
            new Handler(Looper.getMainLooper()).post(new PercentageRefreshRunnable());

            diffusionTask2.initTensor();

            // Wakes a render blocked at pass 2; its loop re-checks isInited, so a notify with no
            // waiter is harmless.
            synchronized (lock2) {
                lock2.notify();
            }
            diffusionTask3.initTensor();
            synchronized (lock3) {
                lock3.notify();
            }
        }

        class PercentageRefreshRunnable implements Runnable {
            @Override
            public void run() {
                updatePercentage((float) getSeekBar().getPercent());
            }
        }
    }

    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // Maximum is the total stroke count, and each updateImage call advances progress by
            // 150 units.
            seekBarProgress.setMax(strokeCount1 + strokeCount2 + strokeCount3);
            seekBarProgress.setProgress(progress * 150);
        }
    }

    @Override
    public void updateImage(final Bitmap bitmapShow) {
        // Also the listener callback passed into every drawBrushes call. It counts a progress
        // step, uploads the bitmap as the filter's second texture and requests a redraw.
        progress++;
        updateProgress();
        filter.setBitmap(bitmapShow);
        gpuImage.requestRender();
    }

    class ApplyRunnable implements Runnable {
        @Override
        public void run() {

            Bitmap result = null;

            try {
                // Blocks further clicks while the action is saved and the full-size result is
                // built.
                isClickable = false;
                PhotoTensorAction action = new PhotoTensorAction(brashParams);
                action.setContext(getContext());
                try {
                    // The action is saved first, then its brush params are cleared; an IOException
                    // is only logged and apply still continues.
                    action.save();
                    action.setBrashParams(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The action is added to history only when a usable filtered bitmap came back;
                // otherwise the error path closes the view.
                result = gpuImage.getBitmapWithFilterApplied();
                final Bitmap finalBitmap = result;
                if (finalBitmap != null && !finalBitmap.isRecycled()) {
                    activity.getHistory().addAction(action);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            activity.setBitmap(finalBitmap);
                            activity.hideWater();
                            close();
                            onApplayFinished();
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new ApplyErrorRunnable());
                }
            } catch (OutOfMemoryError error) {
                // out of memory: reload the undo image at ever smaller sizes and filter that instead
                isClickable = true;
                ImageLoader.getInstance().clearMemoryCache();
                PhotoSvgHash.getInstance().getMap().clear();

                // Frees memory by recycling the editor's current bitmap, so the last undo image is
                // loaded back instead.
                Utils.resycle(activity.getBitmap());
                System.gc();

                isClickable = false;
                activity.showWater();
                final Handler handler = new Handler(Looper.getMainLooper());

                DisplayOptions.Builder options = new DisplayOptions.Builder();
                options.cacheInMemory = true;
                options.cacheOnDisk = true;
                options.considerExifParams = true;
                options.scaleType = ScaleType.EXACTLY;
                DisplayOptions displayOptions = options.build();
                // Retries with a shrinking target size of max × 5 / i. With a max of 2048, i = 6
                // asks for 1706 pixels and i = 29 for 353.
                for (int i = 6; i < 30; i++) {
                    Utils.resycle(result);
                    ImageLoader.getInstance().clearMemoryCache();

                    System.gc();

                    try {
                        PhotoEditActivity activity = (PhotoEditActivity) getContext();
                        int max = Utils.getImageMaxSize(getContext());
                        ImageSize mImageSize = new ImageSize(max * 5 / i, max * 5 / i);

                        result = ImageLoader.getInstance().loadImage(activity.getUndoBitmapUrl(), mImageSize, displayOptions);

                        // Stops quietly if the edit was cancelled while loading, recycling the
                        // loaded bitmap.
                        if (isCanceled) {
                            Utils.resycle(result);
                            return;
                        }
                        if (result != null) {
                            if (!result.isRecycled()) {
                                final Bitmap gpuResult = gpuImage.getBitmapWithFilterApplied(result);
                                // The loaded bitmap is recycled only when filtering returned a
                                // different bitmap, so the result shown is never freed.
                                if (gpuResult != result && result != null) {
                                    result.recycle();
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isCanceled) {
                                            return;
                                        }
                                        activity.setBitmap(gpuResult);
                                        isClickable = true;
                                        activity.hideWater();
                                        onApplayFinished();
                                        close();
                                    }
                                });
                                return;
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        ImageLoader.getInstance().clearMemoryCache();
                        PhotoSvgHash.getInstance().getMap().clear();
                        System.gc();
                    } catch (Throwable e) {
                        handler.post(new ApplyErrorRunnable());
                        return;
                    }
                }

                // Every size failed: clicks are enabled again and the editor's view reloads the
                // last history preview, since its bitmap was recycled above.
                isClickable = true;
                activity.hideWater();
                onApplayFinished();
                // The editor's bitmap was recycled above, so it is loaded again from the last step.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.getFilterViewFragment().setUrlQuaiet(activity.getHistory().getLastPreviewUrl());
                    }
                });
            } catch (Throwable e) {
                // Any other failure still hides the progress overlay, ends the apply and closes
                // the view.
                e.printStackTrace();
                activity.hideWater();
                onApplayFinished();
                close();
            }
        }

        class ApplyErrorRunnable implements Runnable {
            @Override
            public void run() {
                // Shared error path: clicks are enabled again, the overlay is hidden, the apply is
                // ended and the view is closed without changing the photo.
                isClickable = true;
                activity.hideWater();
                onApplayFinished();
                close();
            }
        }
    }
}
