/*
 * Skin-tone adjustment panel: the seek bar percent and a chosen blend color drive a
 * GPUImageSkinTone filter on the inherited gpuImage, and the same settings are written into a
 * "skin_tone" PhotoAdjustAction when applied. init configures the seek bar and wires the color
 * selector panel so each picked color is stored and the preview is re-rendered. The search color
 * and search sensitivity are fixed fields; only the blend color and the percent vary.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_skintone;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import external.SingleArgFunction;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_storage.photo_model.Effect;
import pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters.GPUImageSkinTone;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_actions_history.photo_actions.PhotoAdjustAction;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBasePercentViewFragment;

public class PhotoSkinToneViewFragment extends PhotoBasePercentViewFragment {
    private PhotoColorSelectorPanel colorSelectorPanel;
    private Context context;

    public PhotoSkinToneViewFragment(Context context) {
        super(context);
    }

    public PhotoSkinToneViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public PhotoSkinToneViewFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Blend color, starting as a fixed light tone and replaced by whatever Integer the selector
     * panel passes in.
     */
    private Integer color = Color.parseColor("#eed6be");
    /**
     * Hue the filter looks for and how widely it matches; neither changes in this class, and both
     * go to the live filter and into the saved action.
     */
    private Integer searchColor = Color.parseColor("#fe7200");
    private float searchSensitivity = 0.15f;


    protected int getBaseLayout() {
        return R.layout.view_edit_lights_sun_skin_tone;
    }


    @Override
    public void init() {
        super.init();
        setTitle(R.string.edit_tool_lights_skintone);

        context = getContext();
        // The adjustment starts at 70% strength.
        getSeekBar().setPercent(0.7);
        getSeekBar().setFromZero(true);
        getSeekBar().setCountItems(10);
        setPurchaseBySubscription(false);

        colorSelectorPanel = (PhotoColorSelectorPanel) findViewById(R.id.colorSelectorPanel);
        colorSelectorPanel.setListener(new SingleArgFunction() {
            @Override
            public Object invoke(Object p) {
                // The listener expects an Integer, so any other argument fails with
                // ClassCastException. It then re-applies the current seek bar percent with the new
                // color.
                color = (Integer) p;
                updateColor();
                return null;
            }
        });

    } // init


    private void updateColor() {
        double percent = 1.0 * getSeekBar().getPercent();
        updatePercentage((float) percent);
        // Redraw is skipped while no gpuImage is attached.
        if (gpuImage != null) gpuImage.requestRender();
    }

    public void onCancel() {
        super.onCancel();
    }

    /**
     * Created lazily by updatePercentage and reused afterwards; stays null until a usable source
     * bitmap exists.
     */
    private GPUImageSkinTone filter;

    public PhotoAdjustAction applyFilterChild() {
        double percent = getSeekBar().getPercent();
        PhotoAdjustAction action = new PhotoAdjustAction("skin_tone", percent, getContext());
        // The action's filter must hold at least one Effect, because get(0) throws on an empty
        // list.
        Effect preset = action.getFilter().getEffects().get(0);

        preset.setHsl(GPUImageSkinTone.Companion.colorToHsl(searchColor));
        preset.setSensitivity(searchSensitivity);
        preset.setValue(percent);
        // Stored as hex with its alpha byte, so the default color becomes "ffeed6be".
        preset.setColor(Integer.toHexString(color));

        return action;
    }

    public void updatePercentage(float percent) {
        // The filter is only created once the source bitmap is present and not recycled; until
        // then this call changes nothing.
        if (filter == null && gpuImage.getBitmapSrc() != null && !gpuImage.getBitmapSrc().isRecycled()) {
            filter = new GPUImageSkinTone();
        }
        if (filter != null) {
            // The filter is re-attached and all four settings are pushed on every call, with the
            // percent used as the blend force.
            gpuImage.setFilter(filter);
            filter.setHslSearchColor(searchColor);
            filter.setHslSearchSensitivity(searchSensitivity);
            filter.setBlendColor(color);
            filter.setBlendForce(percent);
        }
    }


    public String getScreenTitleForTrack() {
        return "android.camly.ui.edit.SkinTone";
    }

} // PhotoSkinToneViewFragment
