/*
 * Previews a Kuwahara effect by filtering a copy of the source bitmap on a background queue and
 * showing the result through a pass-through GPU shader. Each changed slider value in
 * updatePercentage builds an Effect inside a Filter, runs it through PhotoFilterApplyer, hands the
 * output to the two-input filter as its second texture and requests a render. init must run first,
 * because it starts the ExecutorQueue and creates the RenderScript and scratch GPUImage that the
 * job uses. onDetachedFromWindow cancels the queue and destroys the RenderScript, and
 * applyFilterChild records the committed slider value as a "kuwahara" action.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Filter;
import pic.photoeditor.collagemaker.Utils.photo_utils.ExecutorQueue;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.photo_applyer.PhotoFilterApplyer;

public class PhotoKuwaharaViewFragment extends PhotoBasePercentViewFragment {

    private GPUImageTwoInputFilter filter;
    private ExecutorQueue executorQueue;
    private GPUImage gpuImageTemp;
    /**
     * Last percentage that scheduled a job; it starts at -1, so the first real slider value (init
     * sets 0.5) differs and passes the change check.
     */
    private float oldPercent = -1;
    /**
     * Written by the background job with the newest filtered bitmap, just before it is bound to
     * the filter.
     */
    private Bitmap result;
    /**
     * The most recently queued job, kept so that a newer slider value can remove it from the queue
     * before adding its own.
     */
    private Runnable runnable;
    private RenderScript renderScript;
    public static final double RADIUS_PERCENT = 0.004;

    public PhotoKuwaharaViewFragment(Context context) {
        super(context);
    }

    public PhotoKuwaharaViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoKuwaharaViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each cleanup step has its own try, so a failure while cancelling the queue still lets
        // the RenderScript be destroyed, and neither exception escapes detach.
        try {
            if (executorQueue != null) {
                executorQueue.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (renderScript != null) {
                renderScript.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_noise);
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.5);
        getSeekBar().setFromZero(true);
        // The queue is started here, before any updatePercentage call can add work to it.
        executorQueue = new ExecutorQueue();
        executorQueue.start();
        renderScript = RenderScript.create(getContext());

        // Scratch GPUImage handed to the filter applier, separate from the displayed gpuImage.
        gpuImageTemp = new GPUImage(getContext());
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        PhotoAdjustAction photoAction = new PhotoAdjustAction("kuwahara", getSeekBar().getPercent(), getContext());
        return photoAction;
    }

    @Override
    protected void onImageSetted() {
        // Reapplies the current slider value once an image exists, because earlier calls without a
        // source bitmap leave oldPercent unchanged and schedule nothing.
        updatePercentage((float) getSeekBar().getPercent());
    }


    @Override
    protected void updatePercentage(final float percentage) {
        if (oldPercent != percentage) {
            if (filter == null) {
                // The shader outputs only the second texture, so the screen shows the bitmap given
                // to setBitmap, not the source image.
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

            // oldPercent is recorded only here, so a value that arrives before the image loads is
            // not stored and can be applied again later.
            if (gpuImage.getBitmapSrc() != null) {
                oldPercent = percentage;
                if (runnable != null) {
                    executorQueue.remove(runnable);
                }
                // The filtered bitmap is computed off the UI thread and shown as the second input texture
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        double radiusX = Math.max(gpuImage.getBitmapSrc().getWidth(), gpuImage.getBitmapSrc().getHeight());
                        Effect effect = new Effect();
                        effect.setType("kuwahara");
                        effect.setValue((double) percentage);
                        Filter filterLut = new Filter();
                        filterLut.setName("kuwahara");
                        filterLut.getEffects().add(effect);
                        // The applier receives a mutable ARGB_8888 copy, not the displayed source
                        // bitmap itself.
                        result = gpuImage.getBitmapSrc().copy(Bitmap.Config.ARGB_8888, true);
                        // The Effect value is the raw slider percentage, the same number
                        // applyFilterChild stores, so the preview and the committed action use one
                        // scale.
                        result = new PhotoFilterApplyer().applyFilter(filterLut, result, gpuImageTemp, renderScript, getContext());
                        gpuImage.setFilter(filter);
                        filter.setBitmap(result);
                        gpuImage.requestRender();
                    }
                };
                // The job is queued rather than run inline, so the copy and filtering happen
                // through the executor instead of in this call.
                executorQueue.add(runnable);
            }
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Kuwahara";
    }

}
