/*
 * Forwards a click to the panel, selecting the fixed color this listener was constructed with.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_skintone

import android.view.View

internal class ColorClickListener3(private val color: Int, private val panel: PhotoColorSelectorPanel) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        panel.setSelectedColor(color)
    }
}
