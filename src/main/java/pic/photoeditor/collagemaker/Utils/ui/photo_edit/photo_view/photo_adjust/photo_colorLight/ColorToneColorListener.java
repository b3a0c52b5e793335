/*
 * Adapts the color selector callback for the tone fragment: each invoke casts the selected value
 * to Integer and hands it to onColorSelected, returning that result.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight;

import kotlin.jvm.functions.Function1;

final class ColorToneColorListener implements Function1<Object, Object> {

    private final PhotoColorToneViewFragment fragment;

    ColorToneColorListener(PhotoColorToneViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object selectedColor) {
        return fragment.onColorSelected(((Integer) selectedColor));
    }
}
