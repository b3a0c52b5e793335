/*
 * Binds a panel of image-adjustment tool buttons to the photo editor activity and opens the
 * matching editing fragment when one is tapped. init looks up each button inside the given panel
 * by resource id, keeps the views in fields and registers this single object as their click
 * listener. onClick compares the tapped view by reference against those fields, then builds and
 * shows a fresh fragment, handing it the activity both in the constructor and in show. The four
 * diffusion-tensor buttons all open the same fragment type and differ only in the brush parameters
 * set on it before it is shown.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_filter;

import android.os.Build;
import android.view.View;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoAnisotropicBlurViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBalanceViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoBalanceViewFragmentOld;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoClarityViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoContrastViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoCurvesViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDetailsViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDiffusionTensorViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoDotsViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoExposureViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoFaceBlurViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoFadeViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoGaussianBlurViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoGaussianBlurViewFragmentRs;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoHDRViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoInvertViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoKuwaharaViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoLightViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoNoiseReductionViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoNoiseViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoNormalLightViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoSaturationViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoShadowViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoSharpViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoSingleToneViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoSmoothViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoSunViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoTemperatureViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoToonViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoToothViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoToothViewFragment2;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoVignetViewFragment;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.photo_tensor.PhotoBrashParams;

/**
 * One instance serves as listener for every button it looks up, so dispatch works only on the
 * instance whose init filled the fields that onClick compares against.
 */
public class PhotoToolLightController implements View.OnClickListener {

    /**
     * Host editor set by init and passed to each fragment's constructor and show call; it stays
     * null until init runs.
     */
    private PhotoEditActivity activity;

    /**
     * Each view field holds the button found by its resource id in init, and onClick tells tools
     * apart only by comparing the tapped view with these references.
     */
    private View toolLightSun;
    private View toolLightContrast;
    private View toolLightExposure;
    private View toolLightLight;
    private View toolLightShadow;
    private View toolLightNormalLight;
    /**
     * Tapping this button opens the same PhotoNormalLightViewFragment as toolLightNormalLight,
     * with no parameter to tell the two apart.
     */
    private View toolLightNormalSatiration;
    private View toolLightSharp;
    private View toolLightHDR;
    private View toolLightFaceBlur;
    private View toolLightTemperature;
    private View toolLightBalance;
    private View toolLightCurves;
    private View toolLightBalanceOld;
    private View toolClarityShadow;
    private View toolLightSaturation;
    private View toolLightVignet;
    private View toolLightGaus;
    private View toolLightGausRs;
    private View toolLightInvert;
    private View toolLightNoise;
    private View toolLightFade;
    private View toolLightSingleTone;
    private View toolLightKuwahara;
    private View toolLightToon;
    private View toolLightDots;
    private View toolLightAnisotropicBlur;
    private View toolHsl;
    private View toolLightNoiseReduction;
    private View toolWhiteTooth;
    private View toolWhiteTooth2;
    private View toolDetails;
    private View toolSmooth;
    /**
     * All four diffusion-tensor buttons open PhotoDiffusionTensorViewFragment, each with its own
     * fixed PhotoBrashParams built in onClick.
     */
    private View toolLightDiffusionTensor1;
    private View toolLightDiffusionTensor2;
    private View toolLightDiffusionTensor3;
    private View toolLightDiffusionTensor4;

    /**
     * Must run once before any tap can be handled, since it both fills the fields and attaches the
     * listener. The panel must contain every id looked up here: findViewById returns null for an
     * id not found in the panel, and the matching setOnClickListener call below then throws a
     * NullPointerException, leaving any buttons after it without a listener. Calling init again
     * with another panel rebinds the fields, so onClick will only match views from the latest
     * panel.
     */
    public void init(View panel, PhotoEditActivity activity) {
        new StringBuilder().append(panel);
        this.activity = activity;
        toolLightSun = (View) panel.findViewById(R.id.tool_lights_sun);
        toolWhiteTooth = (View) panel.findViewById(R.id.tool_white_tooth);
        toolWhiteTooth2 = (View) panel.findViewById(R.id.tool_white_tooth2);
        toolDetails = (View) panel.findViewById(R.id.tool_details);
        toolSmooth = (View) panel.findViewById(R.id.tool_smooth);
        toolLightContrast = (View) panel.findViewById(R.id.tool_lights_contrast);
        toolLightExposure = (View) panel.findViewById(R.id.tool_lights_exposure);
        toolLightLight = (View) panel.findViewById(R.id.tool_lights_light);
        toolLightShadow = (View) panel.findViewById(R.id.tool_lights_shadow);
        toolClarityShadow = (View) panel.findViewById(R.id.tool_lights_clarity);
        toolLightNormalLight = (View) panel.findViewById(R.id.tool_lights_normal_light);
        toolLightNormalSatiration = (View) panel.findViewById(R.id.tool_lights_normal_satiration);
        toolLightSharp = (View) panel.findViewById(R.id.tool_lights_sharp);
        toolLightHDR = (View) panel.findViewById(R.id.tool_lights_HDR);
        toolLightFaceBlur = (View) panel.findViewById(R.id.tool_lights_face_blur);
        toolLightTemperature = (View) panel.findViewById(R.id.tool_lights_temperature);
        toolLightBalance = (View) panel.findViewById(R.id.tool_lights_balance);
        toolLightCurves = (View) panel.findViewById(R.id.tool_lights_curves);
        toolLightBalanceOld = (View) panel.findViewById(R.id.tool_lights_balance_old);
        toolLightSaturation = (View) panel.findViewById(R.id.tool_lights_saturation);
        toolLightNoiseReduction = (View) panel.findViewById(R.id.tool_Light_Noise_Reduction);
        toolLightVignet = (View) panel.findViewById(R.id.tool_lights_vignet);
        toolLightGaus = (View) panel.findViewById(R.id.tool_lights_gaus);
        toolLightGausRs = (View) panel.findViewById(R.id.tool_lights_gausrs);
        toolLightInvert = (View) panel.findViewById(R.id.tool_lights_invert);
        toolLightNoise = (View) panel.findViewById(R.id.tool_lights_noise);
        toolLightFade = (View) panel.findViewById(R.id.tool_lights_fade);
        toolLightSingleTone = (View) panel.findViewById(R.id.tool_lights_single_tone);
        toolLightKuwahara = (View) panel.findViewById(R.id.tool_lights_kuwahara);
        toolLightToon = (View) panel.findViewById(R.id.tool_lights_toon);
        toolLightDots = (View) panel.findViewById(R.id.tool_lights_dots);
        toolHsl = (View) panel.findViewById(R.id.toolHsl);
        // findViewById already returns a View, so leaving out the cast here behaves the same as
        // the casts on the lines above.
        toolLightAnisotropicBlur = panel.findViewById(R.id.tool_lights_anisotropic_blur);
        toolLightDiffusionTensor1 = panel.findViewById(R.id.tool_lights_diffusionTensor1);
        toolLightDiffusionTensor2 = panel.findViewById(R.id.tool_lights_diffusionTensor2);
        toolLightDiffusionTensor3 = panel.findViewById(R.id.tool_lights_diffusionTensor3);
        toolLightDiffusionTensor4 = panel.findViewById(R.id.tool_lights_diffusionTensor4);


        // Every view looked up above gets this object as its listener; the order of registration
        // has no effect on which fragment a tap opens.
        toolLightSun.setOnClickListener(this);
        toolLightContrast.setOnClickListener(this);
        toolLightExposure.setOnClickListener(this);
        toolLightLight.setOnClickListener(this);
        toolLightShadow.setOnClickListener(this);
        toolLightSharp.setOnClickListener(this);
        toolLightTemperature.setOnClickListener(this);
        toolLightBalance.setOnClickListener(this);
        toolLightCurves.setOnClickListener(this);
        toolLightBalanceOld.setOnClickListener(this);
        toolLightSaturation.setOnClickListener(this);
        toolLightVignet.setOnClickListener(this);
        toolLightGaus.setOnClickListener(this);
        toolLightGausRs.setOnClickListener(this);
        toolLightInvert.setOnClickListener(this);
        toolLightNoise.setOnClickListener(this);
        toolClarityShadow.setOnClickListener(this);
        toolLightNormalLight.setOnClickListener(this);
        toolLightNormalSatiration.setOnClickListener(this);
        toolLightHDR.setOnClickListener(this);
        toolLightNoiseReduction.setOnClickListener(this);
        toolLightFaceBlur.setOnClickListener(this);
        toolLightFade.setOnClickListener(this);
        toolLightSingleTone.setOnClickListener(this);
        toolWhiteTooth.setOnClickListener(this);
        toolWhiteTooth2.setOnClickListener(this);
        toolDetails.setOnClickListener(this);
        toolSmooth.setOnClickListener(this);
        toolLightKuwahara.setOnClickListener(this);
        toolLightToon.setOnClickListener(this);
        toolLightDots.setOnClickListener(this);
        toolHsl.setOnClickListener(this);
        toolLightAnisotropicBlur.setOnClickListener(this);
        toolLightDiffusionTensor1.setOnClickListener(this);
        toolLightDiffusionTensor2.setOnClickListener(this);
        toolLightDiffusionTensor3.setOnClickListener(this);
        toolLightDiffusionTensor4.setOnClickListener(this);

        // On platform versions below API level 11 the vignette button is set to GONE, so it takes
        // no space in the panel and cannot be tapped. Its listener stays attached but is never
        // reached.
        if (Build.VERSION.SDK_INT < 11) {
            toolLightVignet.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread for each tap on a registered button. Each branch creates a new
     * fragment object, so repeated taps never reuse an earlier fragment or its state.
     */
    @Override
    public void onClick(View view) {
        // Called first for every tap, whether or not a branch below matches the view.
        Utils.disableTemporary(view);
        // The checks are separate ifs rather than else-if, so every comparison runs on each tap.
        // Because each field holds the view for a different resource id, one tap normally matches
        // exactly one branch; if two fields ever referenced the same view, both fragments would be
        // created and shown.
        if (toolLightSun == view)
            new PhotoSunViewFragment(activity).show(activity);
        if (toolWhiteTooth == view)
            new PhotoToothViewFragment(activity).show(activity);
        if (toolWhiteTooth2 == view)
            new PhotoToothViewFragment2(activity).show(activity);
        if (toolDetails == view)
            new PhotoDetailsViewFragment(activity).show(activity);
        if (toolSmooth == view)
            new PhotoSmoothViewFragment(activity).show(activity);
        if (toolLightContrast == view)
            new PhotoContrastViewFragment(activity).show(activity);
        if (toolLightExposure == view)
            new PhotoExposureViewFragment(activity).show(activity);
        if (toolLightLight == view)
            new PhotoLightViewFragment(activity).show(activity);
        if (toolLightShadow == view)
            new PhotoShadowViewFragment(activity).show(activity);
        if (toolClarityShadow == view)
            new PhotoClarityViewFragment(activity).show(activity);
        if (toolLightHDR == view)
            new PhotoHDRViewFragment(activity).show(activity);
        if (toolLightNormalLight == view)
            new PhotoNormalLightViewFragment(activity).show(activity);
        // Same fragment class as the toolLightNormalLight branch above, so both buttons lead to an
        // identical editor.
        if (toolLightNormalSatiration == view)
            new PhotoNormalLightViewFragment(activity).show(activity);
        if (toolLightSharp == view)
            new PhotoSharpViewFragment(activity).show(activity);
        if (toolLightSingleTone == view)
            new PhotoSingleToneViewFragment(activity).show(activity);
        if (toolLightTemperature == view)
            new PhotoTemperatureViewFragment(activity).show(activity);
        if (toolLightBalance == view)
            new PhotoBalanceViewFragment(activity).show(activity);
        if (toolLightCurves == view)
            new PhotoCurvesViewFragment(activity).show(activity);
        if (toolLightBalanceOld == view)
            new PhotoBalanceViewFragmentOld(activity).show(activity);
        if (toolLightSaturation == view)
            new PhotoSaturationViewFragment(activity).show(activity);
        if (toolLightNoiseReduction == view)
            new PhotoNoiseReductionViewFragment(activity).show(activity);
        // Only reachable on API level 11 and above, because init hides this button on older
        // versions.
        if (toolLightVignet == view)
            new PhotoVignetViewFragment(activity).show(activity);
        if (toolLightGaus == view)
            new PhotoGaussianBlurViewFragment(activity).show(activity);
        // The GausRs button opens a separate fragment class from the toolLightGaus branch above,
        // so the two Gaussian blur entries are independent editors.
        if (toolLightGausRs == view)
            new PhotoGaussianBlurViewFragmentRs(activity).show(activity);
        if (toolLightInvert == view)
            new PhotoInvertViewFragment(activity).show(activity);
        if (toolLightKuwahara == view)
            new PhotoKuwaharaViewFragment(activity).show(activity);
        if (toolLightToon == view)
            new PhotoToonViewFragment(activity).show(activity);
        if (toolLightNoise == view)
            new PhotoNoiseViewFragment(activity).show(activity);
        if (toolLightFaceBlur == view)
            new PhotoFaceBlurViewFragment(activity).show(activity);
        if (toolLightFade == view)
            new PhotoFadeViewFragment(activity).show(activity);
        if (toolLightDots == view)
            new PhotoDotsViewFragment(activity).show(activity);
        if (toolLightAnisotropicBlur == view)
            new PhotoAnisotropicBlurViewFragment(activity).show(activity);
        // The fragment is created, given its brush parameters and only then shown, so the
        // parameters are already in place when show runs.
        if (toolLightDiffusionTensor1 == view) {
            PhotoDiffusionTensorViewFragment viewFragment = new PhotoDiffusionTensorViewFragment(activity);
            // The arguments form three pairs of drawable arrays, each plain array followed by its
            // matching "_s" array with entries aligned by index. In the first pair brush5 lines up
            // with brush5_s1 and brush8 with brush8_s, and the second and third pairs hold one
            // brush each. The last two arguments are 1 and -1; the -1 sits where variant four
            // passes a drawable resource id.
            viewFragment.setBrashParams(new PhotoBrashParams(
                    new int[]{R.drawable.brush5, R.drawable.brush8},
                    new int[]{R.drawable.brush5_s1, R.drawable.brush8_s},
                    new int[]{R.drawable.brush7},
                    new int[]{R.drawable.brush7_s},
                    new int[]{R.drawable.brush6}, new int[]{R.drawable.brush6_s}, 1, -1));
            // Shown only after setBrashParams, so the fragment is displayed with this variant's
            // brushes.
            viewFragment.show(activity);
        }
        if (toolLightDiffusionTensor2 == view) {
            PhotoDiffusionTensorViewFragment viewFragment = new PhotoDiffusionTensorViewFragment(activity);
            // Uses the same six drawable arrays as variant one. The only difference is the seventh
            // argument, 0.25f instead of 1, so the two buttons open the fragment with identical
            // brushes and a different value for that argument.
            viewFragment.setBrashParams(new PhotoBrashParams(
                    new int[]{R.drawable.brush5, R.drawable.brush8},
                    new int[]{R.drawable.brush5_s1, R.drawable.brush8_s},
                    new int[]{R.drawable.brush7},
                    new int[]{R.drawable.brush7_s},
                    new int[]{R.drawable.brush6}, new int[]{R.drawable.brush6_s}, 0.25f, -1));
            // Shown only after the 0.25f parameters have been set on this new instance.
            viewFragment.show(activity);
        }
        if (toolLightDiffusionTensor3 == view) {
            PhotoDiffusionTensorViewFragment viewFragment = new PhotoDiffusionTensorViewFragment(activity);
            // Puts the single drawable b1 in each plain array and b1_s2 in each matching array, so
            // all three pairs use the same brush. The last two arguments, 1 and -1, match variant
            // one.
            viewFragment.setBrashParams(new PhotoBrashParams(
                    new int[]{R.drawable.b1},
                    new int[]{R.drawable.b1_s2},
                    new int[]{R.drawable.b1},
                    new int[]{R.drawable.b1_s2},
                    new int[]{R.drawable.b1}, new int[]{R.drawable.b1_s2}, 1, -1));
            // Shown only after the b1 brush set has been attached.
            viewFragment.show(activity);
        }
        if (toolLightDiffusionTensor4 == view) {
            PhotoDiffusionTensorViewFragment viewFragment = new PhotoDiffusionTensorViewFragment(activity);
            // Same arrays and 0.25f value as variant two, but the last argument is
            // R.drawable.crumpled_paper instead of -1, so this is the only variant that passes a
            // drawable id in that position.
            viewFragment.setBrashParams(new PhotoBrashParams(
                    new int[]{R.drawable.brush5, R.drawable.brush8},
                    new int[]{R.drawable.brush5_s1, R.drawable.brush8_s},
                    new int[]{R.drawable.brush7},
                    new int[]{R.drawable.brush7_s},
                    new int[]{R.drawable.brush6}, new int[]{R.drawable.brush6_s}, 0.25f, R.drawable.crumpled_paper));
            // Shown only after the crumpled_paper variant's parameters are set; a tap matching
            // none of the branches above opens nothing.
            viewFragment.show(activity);
        }


    }


}
