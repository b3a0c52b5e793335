/*
 * Provides a slider panel that applies an "anisotropicBlur" filter to the image being edited. Each
 * new slider value builds a Filter with one effect at that percentage and queues a background job
 * that replaces any job still waiting. The job copies the source bitmap, runs it through
 * PhotoFilterApplyer with the shared RenderScript and scratch GPUImage, and shows the result as
 * the second texture of a pass-through shader. init must run before any update, because it creates
 * the queue, RenderScript and scratch GPUImage. Detaching cancels the queue and destroys
 * RenderScript, and committing yields a PhotoAdjustAction holding the slider's percentage.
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

public class PhotoAnisotropicBlurViewFragment extends PhotoBasePercentViewFragment {
    /**
     * Percentage of the last queued job; it starts at -1, so the first update with a non-negative
     * percentage always queues work.
     */
    private float oldPercent = -1;
    private ExecutorQueue executorQueue;
    /**
     * The latest queued job, kept so a newer slider value can remove it from the queue before it
     * runs.
     */
    private Runnable runnable;
    private GPUImageTwoInputFilter filter;
    public static final double RADIUS_PERCENT = 0.004;
    /**
     * Set on the queue's thread by the job, then passed to the display filter as its second input.
     */
    private Bitmap result;
    private GPUImage gpuImageTemp;
    private RenderScript renderScript;

    public PhotoAnisotropicBlurViewFragment(Context context) {
        super(context);
    }

    public PhotoAnisotropicBlurViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoAnisotropicBlurViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each cleanup step has its own try, so a failure while cancelling the queue still lets
        // RenderScript be destroyed.
        try {
            if (executorQueue != null) {
                executorQueue.cancel();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            if (renderScript != null) {
                renderScript.destroy();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_noise);
        getSeekBar().setCountItems(10);
        // The slider starts at the middle of its range, and the first image is processed at this
        // value.
        getSeekBar().setPercent(0.5);
        getSeekBar().setFromZero(true);
        // The queue is created and started here, and updatePercentage uses it without a null
        // check.
        executorQueue = new ExecutorQueue();
        executorQueue.start();
        renderScript = RenderScript.create(getContext());
        gpuImageTemp = new GPUImage(getContext());
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        return new PhotoAdjustAction("anisotropicBlur", getSeekBar().getPercent(), getContext());
    }

    @Override
    protected void onImageSetted() {
        // Replays the current slider value when an image arrives, so a value chosen before any
        // source existed is processed now.
        updatePercentage((float) getSeekBar().getPercent());
    }

    @Override
    protected void updatePercentage(final float percentage) {
        if (oldPercent != percentage) {
            if (filter == null) {
                // Shows the second input texture, i.e. the bitmap processed in the background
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
            // oldPercent changes only inside this check, so a value given while there is no source
            // is not marked as done and can be retried later.
            if (gpuImage.getBitmapSrc() != null) {
                oldPercent = percentage;
                // Drops a job that is still waiting. For example, if the slider moves quickly from
                // 0.3 to 0.4, the 0.3 job is removed if it has not started, and only 0.4 is
                // rendered.
                if (runnable != null) {
                    executorQueue.remove(runnable);
                }
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        int radius = Math.max(gpuImage.getBitmapSrc().getWidth(), gpuImage.getBitmapSrc().getHeight());
                        Effect effect = new Effect();
                        effect.setType("anisotropicBlur");
                        effect.setValue((double) percentage);
                        Filter filter = new Filter();
                        filter.setName("anisotropicBlur");
                        filter.getEffects().add(effect);
                        // Works on a mutable ARGB_8888 copy, so the source bitmap stays unchanged
                        // for later slider values.
                        result = gpuImage.getBitmapSrc().copy(Bitmap.Config.ARGB_8888, true);
                        result = new PhotoFilterApplyer().applyFilter(filter, result, gpuImageTemp, renderScript, getContext());
                        // The local Filter hides the field of the same name, so the display shader
                        // is reached through the outer instance.
                        gpuImage.setFilter(PhotoAnisotropicBlurViewFragment.this.filter);
                        PhotoAnisotropicBlurViewFragment.this.filter.setBitmap(result);
                        gpuImage.requestRender();
                    }
                };
                executorQueue.add(runnable);
            }
        }
    }

    @Override
    public String getScreenTitleForTrack() {
        // A fixed name reported for screen tracking, separate from the title shown on screen.
        return "android.camly.ui.edit.Kuwahara";
    }

}
