/*
 * Tints the pixels whose color is close to a chosen HSL target, as a GPUImage filter. The Java
 * side keeps each parameter in a field, turns Android color ints into normalized HSL or RGBA
 * arrays, and uploads them to four shader uniforms. The fragment shader converts the pixel and
 * eight neighbours to HSL and scores how close each is to the target. It averages those scores and
 * mixes the original pixel toward a multiplied tint by that amount. onInit must look up the
 * uniform locations before onInitialized re-sends the stored values, so values set before
 * initialization still reach the shader.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.gpufilters;

import android.graphics.Color;
import android.opengl.GLES20;
import android.support.v4.graphics.ColorUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import app.filters.FloatArrayConverter;
import app.filters.ParameterChecks;

/**
 * Every parameter lives twice, once in an m-prefixed field and once in its GL uniform, and each
 * setter updates both.
 */
public final class GPUImageSkinTone extends GPUImageFilter {

	/**
	 * Holds the same GLSL fragment source that Companion.getSWIRL_FRAGMENT_SHADER returns; the
	 * constructor takes the source through that getter.
	 */
	private static final String SWIRL_FRAGMENT_SHADER = "\nuniform highp vec3 hslSearchColor;\nuniform highp float hslSearchSensitivity;\nuniform highp vec4 blendColor;\nuniform highp float blendForce;\n\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n\nhighp float Hue_2_RGB(highp float v1,highp float v2,highp float vH)\n{\n  highp float ret;\n  vH = ( vH < 0.0 )? (vH + 1.0) : vH;\n  vH = (vH > 1.0) ? (vH - 1.0) : vH;\n\n  if ( ( 6.0 * vH ) < 1.0 )\n    ret = ( v1 + ( v2 - v1 ) * 6.0 * vH );\n  else if ( ( 2.0 * vH ) < 1.0 )\n    ret = ( v2 );\n  else if ( ( 3.0 * vH ) < 2.0 )\n    ret = ( v1 + ( v2 - v1 ) * ( ( 2.0 / 3.0 ) - vH ) * 6.0 );\n  else\n    ret = v1;\n\n  return ret;\n}\n\n\nhighp vec4 hsl2RGB(highp vec4 hsl)\n{\n  // convert back to RGB\n  highp float R, G, B;\n\n  highp float H = hsl[0];\n  highp float S = hsl[1];\n  highp float L = hsl[2];\n\n  if (S == 0.0)\n  {\n    R = L;\n    G = L;\n    B = L;\n  }\n  else\n  {\n    highp float var_2 = ( L < 0.5 ) ? (L * ( 1.0 + S )) : (( L + S ) - ( S * L ));\n\n    highp float var_1 = 2.0 * L - var_2;\n\n    R = Hue_2_RGB( var_1, var_2, H + ( 1.0 / 3.0 ) );\n    G = Hue_2_RGB( var_1, var_2, H );\n    B = Hue_2_RGB( var_1, var_2, H - ( 1.0 / 3.0 ) );\n  }\n  return vec4(R, G, B, 1.0);\n}\n\n\n\nhighp vec4 rgb2hsl(highp vec4 rgb)\n{\n  highp vec4  color = rgb;\n\n  highp float Cmax, Cmin;\n\n  highp float D;\n\n  highp float H, S, L;\n\n  highp float R = color.r;\n  highp float G = color.g;\n  highp float B = color.b;\n\n  // convert to HSL\n\n  Cmax = max (R, max (G, B));\n  Cmin = min (R, min (G, B));\n\n  // calculate lightness\n  L = (Cmax + Cmin) / 2.0;\n\n  if (Cmax == Cmin) // it's grey\n  {\n    H = 0.0; // it's actually undefined\n    S = 0.0;\n  }\n  else\n  {\n    D = Cmax - Cmin; // we know D != 0 so we cas safely divide by it\n\n    // calculate Saturation\n    S = (L < 0.5) ?  (D / (Cmax + Cmin)) : (D / (2.0 - (Cmax + Cmin)));\n\n    // calculate Hue\n    if (R == Cmax)\n    {\n      H = (G - B) / D;\n    }\n    else\n    {\n      H = (G == Cmax) ?   (2.0 + (B - R) /D) : (4.0 + (R - G) / D);\n    }\n\n    H = H / 6.0;\n  }\n\n  H  = (H < 0.0) ? (H + 1.0) : H;\n\n  H = clamp(H, 0.0, 1.0);\n  S = clamp(S, 0.0, 1.0);\n  L = clamp(L, 0.0, 1.0);\n\n  return vec4(H, S, L, 1.0);\n}\n\n\nhighp float updateColor(highp vec3 hslColor,highp vec3 hslNearColor){\n  highp float distanceH0 = abs(hslNearColor[0]-hslColor[0]);\n  highp float distanceH1 = abs(hslNearColor[0]-hslColor[0]+1.0);\n  highp float distanceH2 = abs(hslNearColor[0]-hslColor[0]-1.0);\n  highp float distanceH = min(distanceH0,distanceH1);\n              distanceH = min(distanceH,distanceH2);\n\n  highp float distanceS = abs(hslNearColor[1]-hslColor[1]);\n  highp float distanceL = abs(hslNearColor[2]-hslColor[2]);\n\n  highp float inverted = 1.0-distanceH/hslSearchSensitivity;\n  inverted = inverted*(1.0-distanceL*distanceL)*(1.0-distanceS*distanceS);\n  inverted = clamp(inverted,0.0,1.0);\n\n  return inverted;\n}\n\nvoid main()\n{\n  highp vec4 colorStart = texture2D(inputImageTexture, textureCoordinate);\n  highp vec4 color = colorStart;\n  highp vec3 hslColor = rgb2hsl(color).rgb;\n  highp float hslForce = updateColor(hslColor,hslSearchColor);\n\n  highp vec4 blendedColor = blendColor * color + blendColor * (1.0 - color.a) + color * (1.0 - blendColor.a);\n\n  highp float blurDistance = 0.005;\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(blurDistance,blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce1 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(-blurDistance,-blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce2 = updateColor(hslColor,hslSearchColor);\n\n color = texture2D(inputImageTexture, textureCoordinate+vec2(-blurDistance,blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce3 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(blurDistance,-blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce4 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(blurDistance,0.0));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce5 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(0.0,blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce6 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(-blurDistance,0.0));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce7 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(0.0,-blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce8 = updateColor(hslColor,hslSearchColor);\n\n\n\n  hslForce = (hslForce*2.0+hslForce1+hslForce2+hslForce3+hslForce4+hslForce5+hslForce6+hslForce7+hslForce8)/10.0;\n\n  gl_FragColor = mix(colorStart,blendedColor,hslForce*blendForce*2.0);\n\n}\n            ";

	/**
	 * Single shared instance; the constructor and setHslSearchColor(int) reach the shader source
	 * and the HSL conversion through it.
	 */
	public static final Companion Companion = new Companion();

	/**
	 * Uniform handles filled in by onInit; glGetUniformLocation yields -1 for a name the linked
	 * program does not expose.
	 */
	private int mHslSearchColorLocation;
	private int mHslSearchSensitivityLocation;
	private int mBlendColorLocation;
	private int mBlendForceLocation;

	/**
	 * Replaced with a new array on each setBlendColor(int) call, then stored by reference as
	 * mBlendColor.
	 */
	private float[] blendRgba;

	/**
	 * Target color as hue, saturation and lightness, each in 0..1; the default is black (H 0, S 0,
	 * L 0).
	 */
	private float[] mHslSearchColor = FloatArrayConverter.toFloatArray(new Float[]{0.0f, 0.0f, 0.0f});
	/**
	 * Hue distance at which a pixel's score drops to 0; the shader divides by it, so it must be
	 * nonzero.
	 */
	private float mHslSearchSensitivity = 0.2f;

	/**
	 * Opaque white by default: for an opaque pixel blendedColor = 1·color + 1·0 + color·0 = color,
	 * so the filter leaves the image unchanged until a tint is set.
	 */
	private float[] mBlendColor = FloatArrayConverter.toFloatArray(new Float[]{1.0f, 1.0f, 1.0f, 1.0f});
	/**
	 * The shader doubles this factor, so at 1.0 a pixel is fully tinted once its averaged score
	 * reaches 0.5.
	 */
	private float mBlendForce = 1.0f;

	/**
	 * Creates a filter that blends pixels whose HSL value is near the search
	 * color with the blend color.
	 */
	public GPUImageSkinTone() {
		// Pass-through vertex shader: copies the vertex position and hands the texture coordinate
		// on to the fragment shader unchanged.
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
				Companion.getSWIRL_FRAGMENT_SHADER());
	}

	@Override
	public final void onInit() {
		// The superclass builds and links the program first; uniform lookups need it.
		super.onInit();

		// Fetches the four handles by the uniform names declared in the fragment source; a renamed
		// uniform in the GLSL must be renamed here too.
		mHslSearchColorLocation = GLES20.glGetUniformLocation(getProgram(), "hslSearchColor");
		mHslSearchSensitivityLocation = GLES20.glGetUniformLocation(getProgram(), "hslSearchSensitivity");
		mBlendColorLocation = GLES20.glGetUniformLocation(getProgram(), "blendColor");
		mBlendForceLocation = GLES20.glGetUniformLocation(getProgram(), "blendForce");
	}

	@Override
	public final void onInitialized() {
		// Re-sends every stored value now that the locations are known, so values set before
		// initialization are applied.
		setHslSearchColor(mHslSearchColor);
		setHslSearchSensitivity(mHslSearchSensitivity);
		setBlendColor(mBlendColor);
		setBlendForce(mBlendForce);

		super.onInitialized();
	}

	public final void setHslSearchColor(int color) {
		// Converts the ARGB int to HSL with the hue scaled to 0..1, matching the hue range of the
		// shader's rgb2hsl.
		setHslSearchColor(Companion.colorToHsl(color));
	}

	/**
	 * Uses only the RGB channels; the int's alpha is dropped.
	 */
	public final void setBlendColor(int color) {
		blendRgba = new float[4];
		// Each channel c becomes c/256, e.g. 128 → 0.5.
		blendRgba[0] = Color.red(color) * 1.0f / 256.0f;
		blendRgba[1] = Color.green(color) * 1.0f / 256.0f;
		blendRgba[2] = Color.blue(color) * 1.0f / 256.0f;
		// Alpha is fixed at 1, so for an opaque pixel blendedColor reduces to blendColor·color, a
		// per-channel multiply.
		blendRgba[3] = 1.0f;
		setBlendColor(blendRgba);
	}

	public final void setHslSearchColor(float[] hslSearchColor) {
		// Rejects null before the array is stored and uploaded.
		ParameterChecks.checkParameterIsNotNull(hslSearchColor, "hslSearchColor");
		// Kept by reference; the array needs at least three elements in H, S, L order, since
		// setFloatVec3 uploads three.
		mHslSearchColor = hslSearchColor;
		// Uploads to the location found in onInit; onInitialized sends the stored value again
		// after the lookup.
		setFloatVec3(mHslSearchColorLocation, this.mHslSearchColor);
	}

	public final void setHslSearchSensitivity(float hslSearchSensitivity) {
		// Smaller values narrow the matched hue range: at 0.1 a hue 0.05 away scores at most 0.5.
		mHslSearchSensitivity = hslSearchSensitivity;
		setFloat(mHslSearchSensitivityLocation, mHslSearchSensitivity);
	}

	private void setBlendColor(float[] blendColor) {
		// Stored by reference; the array needs four elements in R, G, B, A order for setFloatVec4.
		mBlendColor = blendColor;
		setFloatVec4(mBlendColorLocation, mBlendColor);
	}

	public final void setBlendForce(float blendForce) {
		// Scales the shader's mix factor, which is score·blendForce·2; GLSL mix does not clamp
		// that factor, so products above 1 push past the tint.
		mBlendForce = blendForce;
		setFloat(mBlendForceLocation, mBlendForce);
	}

	/**
	 * Static holder for the shader source and the int-to-HSL conversion used by the filter.
	 */
	public static final class Companion{

		/**
		 * Output buffer for ColorUtils.colorToHSL, recreated on each call; only a new array built
		 * from it leaves colorToHsl.
		 */
		private float[] hslBuffer;

		private Companion(){}

		/** Converts a color to HSL with the hue scaled to 0..1. */
		public final float[] colorToHsl(int color) {
			// Placeholder values; colorToHSL overwrites all three entries.
			hslBuffer = new float[] {0.0f, 1.0f, 0.5f};
			// ColorUtils returns hue in degrees 0..360 and saturation and lightness in 0..1.
			ColorUtils.colorToHSL(color, hslBuffer);
			// Scales only the hue to 0..1; e.g. an orange at 30° becomes 30/360 ≈ 0.083, while S
			// and L pass through unchanged.
			return new float[] {this.hslBuffer[0] / 360.0f, this.hslBuffer[1], this.hslBuffer[2]};
		}

		/**
		 * Supplies the fragment source that the constructor compiles; the uniform names here must
		 * match the lookups in onInit.
		 */
		public final String getSWIRL_FRAGMENT_SHADER() {
			// The shader scores a pixel against hslSearchColor with wrapped hue distance, min(|d|,
			// |d+1|, |d-1|), so hues 0.95 and 0.05 are 0.1 apart. Score = clamp((1 −
			// dH/sensitivity)·(1 − dL²)·(1 − dS²), 0, 1); with sensitivity 0.2 and equal S and L,
			// that pair scores 0.5. The centre score counts twice and is added to the scores of
			// eight neighbours 0.005 texture units away, and the sum is divided by 10.
			return "\nuniform highp vec3 hslSearchColor;\nuniform highp float hslSearchSensitivity;\nuniform highp vec4 blendColor;\nuniform highp float blendForce;\n\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n\nhighp float Hue_2_RGB(highp float v1,highp float v2,highp float vH)\n{\n  highp float ret;\n  vH = ( vH < 0.0 )? (vH + 1.0) : vH;\n  vH = (vH > 1.0) ? (vH - 1.0) : vH;\n\n  if ( ( 6.0 * vH ) < 1.0 )\n    ret = ( v1 + ( v2 - v1 ) * 6.0 * vH );\n  else if ( ( 2.0 * vH ) < 1.0 )\n    ret = ( v2 );\n  else if ( ( 3.0 * vH ) < 2.0 )\n    ret = ( v1 + ( v2 - v1 ) * ( ( 2.0 / 3.0 ) - vH ) * 6.0 );\n  else\n    ret = v1;\n\n  return ret;\n}\n\n\nhighp vec4 hsl2RGB(highp vec4 hsl)\n{\n  // convert back to RGB\n  highp float R, G, B;\n\n  highp float H = hsl[0];\n  highp float S = hsl[1];\n  highp float L = hsl[2];\n\n  if (S == 0.0)\n  {\n    R = L;\n    G = L;\n    B = L;\n  }\n  else\n  {\n    highp float var_2 = ( L < 0.5 ) ? (L * ( 1.0 + S )) : (( L + S ) - ( S * L ));\n\n    highp float var_1 = 2.0 * L - var_2;\n\n    R = Hue_2_RGB( var_1, var_2, H + ( 1.0 / 3.0 ) );\n    G = Hue_2_RGB( var_1, var_2, H );\n    B = Hue_2_RGB( var_1, var_2, H - ( 1.0 / 3.0 ) );\n  }\n  return vec4(R, G, B, 1.0);\n}\n\n\n\nhighp vec4 rgb2hsl(highp vec4 rgb)\n{\n  highp vec4  color = rgb;\n\n  highp float Cmax, Cmin;\n\n  highp float D;\n\n  highp float H, S, L;\n\n  highp float R = color.r;\n  highp float G = color.g;\n  highp float B = color.b;\n\n  // convert to HSL\n\n  Cmax = max (R, max (G, B));\n  Cmin = min (R, min (G, B));\n\n  // calculate lightness\n  L = (Cmax + Cmin) / 2.0;\n\n  if (Cmax == Cmin) // it's grey\n  {\n    H = 0.0; // it's actually undefined\n    S = 0.0;\n  }\n  else\n  {\n    D = Cmax - Cmin; // we know D != 0 so we cas safely divide by it\n\n    // calculate Saturation\n    S = (L < 0.5) ?  (D / (Cmax + Cmin)) : (D / (2.0 - (Cmax + Cmin)));\n\n    // calculate Hue\n    if (R == Cmax)\n    {\n      H = (G - B) / D;\n    }\n    else\n    {\n      H = (G == Cmax) ?   (2.0 + (B - R) /D) : (4.0 + (R - G) / D);\n    }\n\n    H = H / 6.0;\n  }\n\n  H  = (H < 0.0) ? (H + 1.0) : H;\n\n  H = clamp(H, 0.0, 1.0);\n  S = clamp(S, 0.0, 1.0);\n  L = clamp(L, 0.0, 1.0);\n\n  return vec4(H, S, L, 1.0);\n}\n\n\nhighp float updateColor(highp vec3 hslColor,highp vec3 hslNearColor){\n  highp float distanceH0 = abs(hslNearColor[0]-hslColor[0]);\n  highp float distanceH1 = abs(hslNearColor[0]-hslColor[0]+1.0);\n  highp float distanceH2 = abs(hslNearColor[0]-hslColor[0]-1.0);\n  highp float distanceH = min(distanceH0,distanceH1);\n              distanceH = min(distanceH,distanceH2);\n\n  highp float distanceS = abs(hslNearColor[1]-hslColor[1]);\n  highp float distanceL = abs(hslNearColor[2]-hslColor[2]);\n\n  highp float inverted = 1.0-distanceH/hslSearchSensitivity;\n  inverted = inverted*(1.0-distanceL*distanceL)*(1.0-distanceS*distanceS);\n  inverted = clamp(inverted,0.0,1.0);\n\n  return inverted;\n}\n\nvoid main()\n{\n  highp vec4 colorStart = texture2D(inputImageTexture, textureCoordinate);\n  highp vec4 color = colorStart;\n  highp vec3 hslColor = rgb2hsl(color).rgb;\n  highp float hslForce = updateColor(hslColor,hslSearchColor);\n\n  highp vec4 blendedColor = blendColor * color + blendColor * (1.0 - color.a) + color * (1.0 - blendColor.a);\n\n  highp float blurDistance = 0.005;\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(blurDistance,blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce1 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(-blurDistance,-blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce2 = updateColor(hslColor,hslSearchColor);\n\n color = texture2D(inputImageTexture, textureCoordinate+vec2(-blurDistance,blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce3 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(blurDistance,-blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce4 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(blurDistance,0.0));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce5 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(0.0,blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce6 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(-blurDistance,0.0));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce7 = updateColor(hslColor,hslSearchColor);\n\n  color = texture2D(inputImageTexture, textureCoordinate+vec2(0.0,-blurDistance));\n  hslColor = rgb2hsl(color).rgb;\n  highp float hslForce8 = updateColor(hslColor,hslSearchColor);\n\n\n\n  hslForce = (hslForce*2.0+hslForce1+hslForce2+hslForce3+hslForce4+hslForce5+hslForce6+hslForce7+hslForce8)/10.0;\n\n  gl_FragColor = mix(colorStart,blendedColor,hslForce*blendForce*2.0);\n\n}\n            ";
		}
	}
}
