/*
 * Shows a noise-style preview painted on a background thread and records a "dots" adjust action
 * holding the slider percent. The first setBitmap starts a PhotoDrawProcess on the new bitmap.
 * Every tenth step, the process hands its growing canvas to a two-input GPU filter. That filter's
 * shader outputs only the second texture, so the preview shows the painted canvas rather than the
 * photo.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;

public class PhotoDotsViewFragment extends PhotoBasePercentViewFragment {
    public PhotoDotsViewFragment(Context context) {
        super(context);
    }

    public PhotoDotsViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDotsViewFragment(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_noise);

        // Ten slider steps, starting at the middle (0.5). The value is read only when the action
        // is built, because updatePercentage leaves the preview unchanged.
        getSeekBar().setCountItems(10);
        getSeekBar().setPercent(0.5);
        getSeekBar().setFromZero(true);
    }

    /**
     * Empty, so moving the slider does not change the painted preview.
     */
    @Override
    protected void updatePercentage(float percentage) {
    }

    @Override
    protected PhotoAdjustAction applyFilterChild() {
        return new PhotoAdjustAction("dots", getSeekBar().getPercent(), getContext());
    }

    @Override
    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.Dots";
    }

    /**
     * The first setBitmap sets this to false, so later calls only pass the bitmap to the
     * superclass and never start a second painting thread.
     */
    boolean isFirstStart = true;

    @Override
    public void setBitmap(final Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (!isFirstStart)
            return;
        isFirstStart = false;

        new Thread() {
            @Override
            public void run() {
                // Priority 9 is one below Thread.MAX_PRIORITY.
                Thread.currentThread().setPriority(9);
                final GPUImageTwoInputFilter filter = new GPUImageTwoInputFilter(
                        "" +
                                "varying highp vec2 textureCoordinate;\n" +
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
                                " }"
                );
                gpuImage.setFilter(filter);
                // updateImage runs on this background thread, not the UI thread. Each call
                // re-binds the same canvas bitmap that the process keeps drawing into, then asks
                // for a new render.
                PhotoDrawProcess d = new PhotoDrawProcess(bitmap) {
                    @Override
                    public void updateImage(Bitmap result) {
                        filter.setBitmap(result);
                        gpuImage.requestRender();
                    }
                };
                // Blocks this thread for all MAX_ITERATIONS steps; nothing here calls cancel.
                d.exec();
            }
        }.start();
    }
}
