/*
 * Connects retouching and light-effect buttons that already exist in a given layout to fragments
 * that apply each effect. init looks the buttons up in the passed layout and registers this object
 * as their shared click listener. When the app settings report a face subscription, init also
 * makes all sixteen buttons visible; otherwise each keeps the visibility set in the layout.
 * onClick identifies the tapped button by reference and opens the matching fragment on the stored
 * activity. This controller builds no panels of its own and never changes which views the layout
 * contains.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.view.View;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsApp;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.photo_utils.view.ImageViewTouchScaled;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_skintone.PhotoSkinToneViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoAnisotropicBlurViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDetailsViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDiffusionTensorViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDotsViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoKuwaharaViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoSmoothViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoToonViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoToothViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoToothViewFragment2;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoMeshDistortion;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_rotate.PhotoSkewViewFragment;

public class PhotoToolRetouchingController implements View.OnClickListener {
    /**
     * Set by init and handed to every fragment, so onClick depends on init having run first.
     */
    private PhotoEditActivity activity;
    // tool
    private View toolFaceMesh;
    private View toolMeshLinear, toolMeshRadial;
    private View tool_white_tooth2;
    private View tool_skintone, tool_smooth, tool_details;
    private View tool_inpaint, tool_inpaint_2;

    private View tool_lights_diffusionTensor1;
    private View tool_lights_anisotropic_blur;
    private View tool_lights_dots;
    private View tool_lights_toon;
    private View tool_lights_kuwahara;
    private View tool_white_tooth;
    private View tool_skew;


    /**
     * All sixteen ids must be present in baseLayout. A missing id leaves its field null, and the
     * setOnClickListener call on that field below then throws NullPointerException.
     */
    public void init(View baseLayout, ImageViewTouchScaled imageView, PhotoEditActivity activity) {
        this.activity = activity;


        toolMeshLinear = baseLayout.findViewById(R.id.tool_mesh_linear);
        toolFaceMesh = baseLayout.findViewById(R.id.tool_face_mesh);
        toolMeshRadial = baseLayout.findViewById(R.id.tool_mesh_radial);
        tool_lights_diffusionTensor1 = baseLayout.findViewById(R.id.tool_lights_diffusionTensor1);
        tool_lights_anisotropic_blur = baseLayout.findViewById(R.id.tool_lights_anisotropic_blur);
        tool_lights_dots = baseLayout.findViewById(R.id.tool_lights_dots);
        tool_lights_toon = baseLayout.findViewById(R.id.tool_lights_toon);
        tool_lights_kuwahara = baseLayout.findViewById(R.id.tool_lights_kuwahara);

        tool_white_tooth = baseLayout.findViewById(R.id.tool_white_tooth);
        tool_white_tooth2 = baseLayout.findViewById(R.id.tool_white_tooth2);
        tool_details = baseLayout.findViewById(R.id.tool_details);
        tool_smooth = baseLayout.findViewById(R.id.tool_smooth);
        tool_skintone = baseLayout.findViewById(R.id.tool_skintone);
        tool_skew = baseLayout.findViewById(R.id.tool_skew);
        tool_inpaint = baseLayout.findViewById(R.id.tool_inpaint);
        tool_inpaint_2 = baseLayout.findViewById(R.id.tool_inpaint_2);


        //tool_lights_diffusionTensor
        tool_lights_diffusionTensor1.setOnClickListener(this);

        //tool_lights_anisotropic_blur
        tool_lights_anisotropic_blur.setOnClickListener(this);

        //tool_lights_dots
        tool_lights_dots.setOnClickListener(this);

        //tool_lights_toon
        tool_lights_toon.setOnClickListener(this);

        //tool_lights_kuwahara
        tool_lights_kuwahara.setOnClickListener(this);

        //tool_white_tooth
        tool_white_tooth.setOnClickListener(this);

        //tool_white_tooth2
        tool_white_tooth2.setOnClickListener(this);

        //tool_details
        tool_details.setOnClickListener(this);

        //tool_smooth
        tool_smooth.setOnClickListener(this);

        //tool_skintone
        tool_skintone.setOnClickListener(this);

        //tool_skew
        tool_skew.setOnClickListener(this);

        //inpaint
        tool_inpaint.setOnClickListener(this);

        //tool_mesh_linear
        toolMeshLinear.setOnClickListener(this);

        //tool_face_mesh
        toolFaceMesh.setOnClickListener(this);

        //tool_mesh_radial
        toolMeshRadial.setOnClickListener(this);

        //tool_inpaint_2
        tool_inpaint_2.setOnClickListener(this);

        // Settings are read once per init, so a later change in subscription state does not change
        // the visibility set here.
        SettingsApp settingsApp = new SettingsApp(activity);

        // Both blocks test the same flag, so when it is false neither runs and every tool keeps
        // its layout visibility.
        if (settingsApp.isFaceSubscription()) {
            tool_inpaint_2.setVisibility(View.VISIBLE);
            tool_skintone.setVisibility(View.VISIBLE);

        }

        // Sets all sixteen tools to VISIBLE. Nothing in this class hides a tool, so tools are only
        // ever shown here, never removed.
        if (settingsApp.isFaceSubscription()) {
            tool_lights_diffusionTensor1.setVisibility(View.VISIBLE);
            tool_lights_anisotropic_blur.setVisibility(View.VISIBLE);
            tool_lights_dots.setVisibility(View.VISIBLE);
            tool_lights_toon.setVisibility(View.VISIBLE);
            tool_lights_kuwahara.setVisibility(View.VISIBLE);
            tool_white_tooth.setVisibility(View.VISIBLE);
            tool_white_tooth2.setVisibility(View.VISIBLE);
            tool_details.setVisibility(View.VISIBLE);
            tool_smooth.setVisibility(View.VISIBLE);
            tool_skintone.setVisibility(View.VISIBLE);
            tool_skew.setVisibility(View.VISIBLE);
            tool_inpaint.setVisibility(View.VISIBLE);
            toolMeshLinear.setVisibility(View.VISIBLE);
            toolFaceMesh.setVisibility(View.VISIBLE);
            toolMeshRadial.setVisibility(View.VISIBLE);
            tool_inpaint_2.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onClick(View v) {
        // Called on every tap before the tool is identified.
        Utils.disableTemporary(v);

        // mesh_face
        if (v == toolFaceMesh) {
            PhotoMeshDistortion fragment = new PhotoMeshDistortion(activity);
            fragment.show(activity);
        }
        // toolMeshLinear
        if (v == toolMeshLinear) {
            // Both mesh helpers have empty bodies, so taps on the linear and radial mesh buttons
            // open nothing.
            startMeshDistortionLiner();
        }
        // toolMeshRadial
        if (v == toolMeshRadial) {
            startMeshDistortionRadial();
        }
        // tool_skew
        if (v == tool_skew) {
            // Skew is the last branch without a return, and the tooth branch below is the first to
            // return.
            PhotoSkewViewFragment fragment = new PhotoSkewViewFragment(activity);
            fragment.show(activity);
        }

        // tool_white_tooth
        if (tool_white_tooth == v) {
            // Each remaining branch builds a new fragment on every tap, passes the activity to the
            // constructor and to show, then returns.
            PhotoToothViewFragment fragment = new PhotoToothViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // tool_white_tooth2
        if (tool_white_tooth2 == v) {
            PhotoToothViewFragment2 fragment = new PhotoToothViewFragment2(activity);
            fragment.show(activity);
            return;
        }

        // tool_smooth
        if (tool_smooth == v) {
            PhotoSmoothViewFragment fragment = new PhotoSmoothViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // tool_skintone
        if (tool_skintone == v) {
            // Skin tone opens a real fragment here, while the same id in the mask controller only
            // shows a toast.
            PhotoSkinToneViewFragment fragment = new PhotoSkinToneViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // tool_lights_kuwahara
        if (tool_lights_kuwahara == v) {
            PhotoKuwaharaViewFragment fragment = new PhotoKuwaharaViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // tool_lights_toon
        if (tool_lights_toon == v) {
            PhotoToonViewFragment fragment = new PhotoToonViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // tool_details
        if (tool_details == v) {
            PhotoDetailsViewFragment fragment = new PhotoDetailsViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // tool_lights_dots
        if (tool_lights_dots == v) {
            PhotoDotsViewFragment fragment = new PhotoDotsViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // tool_lights_anisotropic
        if (tool_lights_anisotropic_blur == v) {
            PhotoAnisotropicBlurViewFragment fragment = new PhotoAnisotropicBlurViewFragment(activity);
            fragment.show(activity);
            return;
        }

        // tool_lights_diffusionTensor
        if (tool_lights_diffusionTensor1 == v) {
            // tool_inpaint and tool_inpaint_2 are registered in init but have no branch, so a tap
            // on them gets only the disableTemporary call.
            PhotoDiffusionTensorViewFragment fragment = new PhotoDiffusionTensorViewFragment(activity);
            fragment.show(activity);
            return;
        }
    }

    /**
     * Called only from the toolMeshLinear branch, and its empty body changes no state.
     */
    private void startMeshDistortionLiner() {

    }

    /**
     * Called only from the toolMeshRadial branch, and like the linear helper it has an empty body.
     */
    private void startMeshDistortionRadial() {

    }

}
