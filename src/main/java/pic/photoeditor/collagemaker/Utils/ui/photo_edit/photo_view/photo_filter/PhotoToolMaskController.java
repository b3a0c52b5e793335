/*
 * Builds a two-level tool menu inside a host container and sends taps on its buttons to editing
 * screens. init inflates a base panel and a masks sub-panel, registers this object as the click
 * listener for the buttons of both, and attaches only the base panel. onClick identifies the
 * tapped view by reference. The masks entry swaps the container's content to the masks panel, and
 * that panel's back button swaps it back. The other buttons open the sticker or text screen, or
 * build a tool fragment on the same activity. init must run before any click, since every field it
 * fills starts out null.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.PhotoZoomBlurViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight.PhotoColorLightViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight.PhotoColorShadowViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight.PhotoColorToneViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDetailsViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoSmoothViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoToothViewFragment2;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_mask.PhotoMaskViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text.PhotoTextEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_stickers.PhotoStickersShopActivity;

public class PhotoToolMaskController implements View.OnClickListener {
    /**
     * Host activity, used as the inflation context, as the Toast context and as the argument to
     * every fragment and screen opened here.
     */
    private PhotoEditActivity activity;
    /**
     * Container that shows one panel at a time, because onClick empties it before adding the other
     * panel.
     */
    private ViewGroup baseLayout;

    // panels
    private View panelBase, panelMasks, panelMasksBack;

    // masks
    private List<View> toolMask = new ArrayList<>();

    // tool
    private View toolMaskBase, toolMaskSticker, toolMaskText;
    private View toolColorLight;
    private View toolColorShadow;
    private View toolZoomBlur;

    // retouching tool
    private View tool_skintone, tool_smooth, tool_details, tool_white_tooth2;
    private View tool_inpaint;
    private View toonLight;
    private View tool_mesh_linear, tool_mesh_radial;


    /**
     * The cast requires baseMaskPanel to be a ViewGroup, otherwise it throws ClassCastException.
     * Both panels are inflated once here and reused on every swap, so the masks panel keeps its
     * views when the user goes back and forth.
     */
    public void init(View baseMaskPanel, PhotoEditActivity activity) {
        this.activity = activity;
        this.baseLayout = (ViewGroup) baseMaskPanel;

        // base
        panelBase = LayoutInflater.from(activity).inflate(R.layout.photo_view_edit_filter_mask_base, null);

        // These three base-panel entries lead to the masks sub-panel, the sticker screen and the
        // text screen, matching the first branches of onClick.
        toolMaskBase = panelBase.findViewById(R.id.tool_mask_base_0);
        toolMaskSticker = panelBase.findViewById(R.id.tool_mask_base_1);
        toolMaskText = panelBase.findViewById(R.id.tool_mask_base_2);

        // The remaining base-panel buttons are retouching, color and blur tools, each handled by
        // its own branch in onClick.
        tool_inpaint = panelBase.findViewById(R.id.tool_inpaint);
        tool_skintone = panelBase.findViewById(R.id.tool_skintone);
        tool_smooth = panelBase.findViewById(R.id.tool_smooth);
        tool_details = panelBase.findViewById(R.id.tool_details);
        tool_white_tooth2 = panelBase.findViewById(R.id.tool_white_tooth2);
        tool_mesh_linear = panelBase.findViewById(R.id.tool_mesh_linear);
        tool_mesh_radial = panelBase.findViewById(R.id.tool_mesh_radial);
        toonLight = panelBase.findViewById(R.id.toonLight);

        toolColorLight = panelBase.findViewById(R.id.tool_lights_color_light);
        toolColorShadow = panelBase.findViewById(R.id.tool_lights_color_shadow);

        toolZoomBlur = panelBase.findViewById(R.id.tool_zoom_blur);

        // base - masks
        panelMasks = LayoutInflater.from(activity).inflate(R.layout.photo_view_edit_filter_mask_base_masks, null);
        panelMasksBack = panelMasks.findViewById(R.id.back);
        // Insertion order fixes each mask's index: tool_mask_1 lands at 0 and tool_mask_10 at 9,
        // and onClick passes that index to PhotoMaskViewFragment.
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_1));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_2));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_3));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_4));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_5));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_6));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_7));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_8));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_9));
        toolMask.add(panelMasks.findViewById(R.id.tool_mask_10));
        // All mask buttons share this listener, and onClick tells them apart by their position in
        // toolMask instead of by separate fields.
        for (View tool : toolMask) {
            tool.setOnClickListener(this);
        }


        // std
        toolMaskBase.setOnClickListener(this);
        toolMaskSticker.setOnClickListener(this);
        toolMaskText.setOnClickListener(this);
        panelMasksBack.setOnClickListener(this);
        //inpaint
        tool_inpaint.setOnClickListener(this);

        //tool_skintone
        tool_skintone.setOnClickListener(this);

        //tool_smooth
        tool_smooth.setOnClickListener(this);

        //tool_details
        tool_details.setOnClickListener(this);

        //tool_white_tooth2
        tool_white_tooth2.setOnClickListener(this);

        //tool_mesh
        tool_mesh_linear.setOnClickListener(this);

        tool_mesh_radial.setOnClickListener(this);

        //toonLight
        toonLight.setOnClickListener(this);

        //toolColorLight
        toolColorLight.setOnClickListener(this);

        //toolColorShadow
        toolColorShadow.setOnClickListener(this);

        //toolZoomBlur
        toolZoomBlur.setOnClickListener(this);


        // Only the base panel is attached at start, and the masks panel stays detached until its
        // entry is tapped.
        baseLayout.addView(panelBase);
    }

    @Override
    public void onClick(View v) {
        // Runs on every tapped view before any branch, including the back and panel-swap buttons.
        Utils.disableTemporary(v);

        // back
        if (v == panelMasksBack) {
            // Clearing first keeps exactly one panel in the container. The panels are reused
            // instances, so adding one that is still attached to a parent would throw
            // IllegalStateException.
            baseLayout.removeAllViews();
            baseLayout.addView(panelBase);
            return;
        }
        //base
        if (v == toolMaskBase) {
            baseLayout.removeAllViews();
            // After this swap only mask buttons and back are on screen, so the base-panel branches
            // below cannot fire until back is tapped.
            baseLayout.addView(panelMasks);
            return;
        }

        //sticker
        if (v == toolMaskSticker) {
            // Stickers opener
            PhotoStickersShopActivity.show(activity);
            return;
        }

        // text
        if (v == toolMaskText) {
            // Text opener
            PhotoTextEditActivity.show(activity, null);
            return;
        }

        // inpaint: no action
        if (v == tool_inpaint) {
            return;

        }

        // tool_skintone
        if (v == tool_skintone) {
            // Only shows a short toast naming the tool, and no fragment is opened for this entry.
            Toast.makeText(activity, "tool_skintone", Toast.LENGTH_SHORT).show();
            return;
        }

        // tool_smooth
        if (v == tool_smooth) {
            // Each retouch fragment gets the activity both in its constructor and in show, and the
            // toast appears right after show is called.
            PhotoSmoothViewFragment fragment = new PhotoSmoothViewFragment(activity);
            fragment.show(activity);
            Toast.makeText(activity, "tool_smooth", Toast.LENGTH_SHORT).show();
            return;
        }

        // tool_details
        if (v == tool_details) {
            PhotoDetailsViewFragment fragment = new PhotoDetailsViewFragment(activity);
            fragment.show(activity);
            Toast.makeText(activity, "tool_details", Toast.LENGTH_SHORT).show();
            return;
        }

        //tool_white_tooth2
        if (v == tool_white_tooth2) {
            PhotoToothViewFragment2 fragment = new PhotoToothViewFragment2(activity);
            fragment.show(activity);
            Toast.makeText(activity, "tool_white_tooth2", Toast.LENGTH_SHORT).show();
            return;
        }

        //tool_mesh_linear
        if (v == tool_mesh_linear) {
            // startMeshDistortionLiner has an empty body, so for the user this entry only produces
            // the toast, and the radial entry below behaves the same way.
            startMeshDistortionLiner();
            Toast.makeText(activity, "tool_mesh_linear", Toast.LENGTH_SHORT).show();
            return;
        }

        //tool_mesh_radial
        if (v == tool_mesh_radial) {

            startMeshDistortionRadial();
            Toast.makeText(activity, "tool_mesh_radial", Toast.LENGTH_SHORT).show();
            return;
        }

        //toonLight
        if (v == toonLight) {
            PhotoColorToneViewFragment fragment = new PhotoColorToneViewFragment(activity);
            fragment.show(activity);
            Toast.makeText(activity, "toonLight", Toast.LENGTH_SHORT).show();
            return;
        }

        //toolColorLight
        if (toolColorLight == v) {
            PhotoColorLightViewFragment fragment = new PhotoColorLightViewFragment(activity);
            fragment.show(activity);
            return;
        }

        //toolColorShadow
        if (toolColorShadow == v) {
            PhotoColorShadowViewFragment fragment = new PhotoColorShadowViewFragment(activity);
            fragment.show(activity);
            return;
        }

        //toolZoomBlur
        if (toolZoomBlur == v) {
            PhotoZoomBlurViewFragment fragment = new PhotoZoomBlurViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // masks
        int ind = toolMask.indexOf(v);
        if (ind >= 0) {
            // Example: tapping tool_mask_4 gives ind 3, so the fragment is created with 3.
            PhotoMaskViewFragment fragment = new PhotoMaskViewFragment(activity, ind);
            fragment.show(activity);
            return;
        }
    }

    /**
     * Called only from the mesh-linear branch of onClick, and its empty body changes no state.
     */
    private void startMeshDistortionLiner() {

    }

    private void startMeshDistortionRadial() {

    }
}
