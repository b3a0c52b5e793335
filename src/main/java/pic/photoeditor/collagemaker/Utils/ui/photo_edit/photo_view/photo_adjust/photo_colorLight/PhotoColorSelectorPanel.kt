/*
 * A FrameLayout panel that offers seven preset colors as 50dp swatches, keeps track of the chosen
 * one and reports it through the listener lambda. Each swatch is inflated, painted and given a
 * click handler that calls setSelectedColor. That method stores the color, updates every swatch's
 * selected state, paints the current-color view and invokes listener. Every constructor inflates
 * the panel layout, adds the swatches, wires the panel switchers, clicks the first swatch and
 * reads the status bar height. A pin view may be added to the edit activity's center view, and it
 * is removed from there on detach.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import pic.photoeditor.collagemaker.R
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity

class PhotoColorSelectorPanel : FrameLayout, View.OnClickListener {
    val layoutInflater: LayoutInflater = LayoutInflater.from(getContext())
    /**
     * The order matters: index i here belongs to swatch i in colorViews, and index 0 (white) is
     * the starting selection.
     */
    val colors: List<Int> =
        listOf("#FFFFFF", "#FF4D4D", "#5DADE0", "#97398F", "#FFCD00", "#81D381", "#F58021")
            .map { Color.parseColor(it) }
    /**
     * Kotlin runs property initializers in declaration order, so this must stay below
     * layoutInflater and colors. Each click handler captures its index, so the swatch at index 2
     * reports colors[2].
     */
    private val colorViews: List<PhotoImageColorSelected> =
        colors
            .map { layoutInflater.inflate(R.layout.view_edit_lights_sun_color_light_color_panel_item, null) as PhotoImageColorSelected }
            .apply { forEachIndexed { index, view -> view.setColor(colors[index]); view.setOnClickListener { setSelectedColor(colors[index]) } } }
    private var colorPin: ImageView? = null
    /**
     * Every constructor must assign this exactly once, because it is a val with no initializer.
     */
    val statusbarHeight: Int
    private var colorTouchListener: View.OnTouchListener? = null
    /**
     * Receives the chosen color as an ARGB int. It is still null during construction, so the
     * first-swatch click inside each constructor reaches no outside listener.
     */
    var listener: ((Int) -> Unit)? = null
    private var colorSelected: Int = Color.WHITE

    constructor(context: Context?) : super(context) {
        layoutInflater.inflate(R.layout.view_edit_lights_sun_color_light_color_panel, this)
        colorViews.forEach {
            findViewById<LinearLayout>(R.id.colorsListPanel).addView(
                it,
                dpToPx(50),
                dpToPx(50)
            )
        }

        findViewById<ImageView>(R.id.panelSwitcherToLine).setOnClickListener {
            switchToLinePanel()
        }

        findViewById<ImageView>(R.id.panelSwitcherToCircles).setOnClickListener {
            switchToCirclesPanel()
        }

        // Selects white and paints the current-color view before any outside listener can be
        // attached.
        colorViews.first().performClick()
        statusbarHeight = Utils.getStatusBarHeight(getContext())
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        layoutInflater.inflate(R.layout.view_edit_lights_sun_color_light_color_panel, this)
        colorViews.forEach {
            findViewById<LinearLayout>(R.id.colorsListPanel).addView(
                it,
                dpToPx(50),
                dpToPx(50)
            )
        }

        // Registers the panel itself, so taps on the switchers go to onClick and not straight to
        // the switch methods.
        findViewById<ImageView>(R.id.panelSwitcherToLine).setOnClickListener(this)

        findViewById<ImageView>(R.id.panelSwitcherToCircles).setOnClickListener(this)

        colorViews.first().performClick()
        findViewById<ImageView>(R.id.lineColorView).setOnTouchListener(colorTouchListener)
        statusbarHeight = Utils.getStatusBarHeight(getContext())
    }

    /**
     * Takes the pin out of the edit activity's center view, because it lives there and not inside
     * this panel. If the context is not a PhotoEditActivity, nothing is removed.
     */
    override fun onDetachedFromWindow() {
        val editActivity = context as? PhotoEditActivity
        editActivity?.getCenterView()?.removeView(colorPin)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        layoutInflater.inflate(R.layout.view_edit_lights_sun_color_light_color_panel, this)
        colorViews.forEach {
            findViewById<LinearLayout>(R.id.colorsListPanel).addView(
                it,
                dpToPx(50),
                dpToPx(50)
            )
        }

        findViewById<ImageView>(R.id.panelSwitcherToLine).setOnClickListener(this)

        findViewById<ImageView>(R.id.panelSwitcherToCircles).setOnClickListener(this)

        colorViews.first().performClick()
        findViewById<ImageView>(R.id.lineColorView).setOnTouchListener(colorTouchListener)
        statusbarHeight = Utils.getStatusBarHeight(getContext())
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        layoutInflater.inflate(R.layout.view_edit_lights_sun_color_light_color_panel, this)
        colorViews.forEach {
            findViewById<LinearLayout>(R.id.colorsListPanel).addView(
                it,
                dpToPx(50),
                dpToPx(50)
            )
        }

        findViewById<ImageView>(R.id.panelSwitcherToLine).setOnClickListener(this)
        findViewById<ImageView>(R.id.panelSwitcherToCircles).setOnClickListener(this)

        colorViews.first().performClick()
        statusbarHeight = Utils.getStatusBarHeight(getContext())
    }

    /**
     * Builds a 20x26dp pin anchored top-left and starts it hidden. It returns without adding the
     * pin when the context is not a PhotoEditActivity.
     */
    private fun createPinView() {
        colorPin = ImageView(getContext())
        colorPin?.run {
            setBackgroundResource(R.drawable.edit_tool_masks_text_settings_bar2)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            visibility = View.GONE

            val params = FrameLayout.LayoutParams(dpToPx(20), dpToPx(26))
            params.gravity = Gravity.TOP or Gravity.LEFT
            val editActivity =
                context as? PhotoEditActivity ?: return
            editActivity.getCenterView()?.addView(colorPin, params)
        }
    }

    override fun onClick(v: View?) {
    }

    /**
     * The circle and line panels are kept mutually exclusive: one is always GONE while the other
     * is VISIBLE.
     */
    fun switchToLinePanel() {
        findViewById<LinearLayout>(R.id.panelCircleColors).visibility = View.GONE
        findViewById<LinearLayout>(R.id.panelLineColors).visibility = View.VISIBLE
    }

    fun switchToCirclesPanel() {
        findViewById<LinearLayout>(R.id.panelCircleColors).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.panelLineColors).visibility = View.GONE
    }

    private fun setSelectedColor(color: Int) {
        colorSelected = color
        updateSelection(colorSelected)
        findViewById<ImageView>(R.id.curerntColorView).setImageDrawable(ColorDrawable(color))
        listener?.invoke(colorSelected)
    }

    /**
     * Works in two passes: swatches whose color equals the argument are selected, and all others
     * are cleared. If two swatches shared a color, both would be selected.
     */
    private fun updateSelection(colorSelected: Int = this.colorSelected) {
        colorViews
            .filter { view -> view.getColor() == colorSelected }
            .forEach { view -> view.isSelected = true }

        colorViews
            .filter { view -> view.getColor() != colorSelected }
            .forEach { view -> view.isSelected = false }
    }

    fun getColorSelected(): Int {
        return colorSelected
    }

    /**
     * Delegates to the Float overload. That result is truncated by toInt, not rounded.
     */
    fun dpToPx(value: Int): Int {
        return dpToPx(value.toFloat())
    }

    fun dpToPx(value: Float): Int {
        return Utils.dpToPx(value, getContext()).toInt()
    }
}
