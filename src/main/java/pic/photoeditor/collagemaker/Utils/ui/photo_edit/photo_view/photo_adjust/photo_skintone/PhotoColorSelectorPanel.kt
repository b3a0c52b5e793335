/*
 * Provides a skin-tone color picker with two interchangeable layouts: a row of round swatches
 * built from a fixed list of hex colors, and a horizontal image strip that is sampled by touch.
 * Both paths end in setSelectedColor, which stores the color, shows it in the preview view and
 * passes it to listener. While the user drags on the strip, a pin view hosted in the activity's
 * centerView follows the finger. The pin is created half a second after the panel attaches and is
 * removed on detach. Every constructor inflates the same layout and wires the same handlers.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_skintone

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import pic.photoeditor.collagemaker.R
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.PhotoEditActivity
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_adjust.photo_colorLight.PhotoImageColorSelected
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_retouch.photo_inpaint.PhotoExtensionsKt.clamp

class PhotoColorSelectorPanel : FrameLayout, View.OnClickListener {

    /**
     * Assigned in every constructor body and used to place the pin vertically; any new constructor
     * must also set this val.
     */
    val statusbarHeight: Int
    /**
     * Receives each color passed to setSelectedColor, from swatch clicks and strip touches alike;
     * when null, no one is notified.
     */
    var listener: ((Int) -> Unit)? = null

    private var colorHexes6 = arrayOf<String>("#eed6be", "#f3d2a9", "#e2bd91",
        "#e9c49a", "#e2c29c", "#cd9775",
        "#be997f"
    )

    val colors = colorHexes6.map { Color.parseColor(it) }
    /**
     * One swatch per entry of colors, in the same order, and each swatch's click listener selects
     * its own color.
     */
    private val colorViews = colors.map { color ->
        PhotoImageColorSelected(context).apply { setColor(color); setOnClickListener(ColorClickListener1(color, this@PhotoColorSelectorPanel)) }
    }
    /**
     * Starts equal to the first swatch color, but setSelectedColor is not called at construction,
     * so the preview and listener get nothing until the first pick.
     */
    var colorSelected = Color.parseColor("#eed6be")
        private set
    @JvmField
    var colorPin: ImageView? = null
    val layoutInflater = LayoutInflater.from(context)

    /**
     * Property initializers, including colorViews and colorTouchListener declared further down,
     * run after super and before this body, so both are ready here.
     */
    constructor(context: Context) : super(context) {
        layoutInflater.inflate(R.layout.view_edit_lights_sun_skintone_color_panel, this)
        val colorsListPanel = findViewById<LinearLayout>(R.id.colorsListPanel)
        // Each swatch is added at 50 by 50 dp, converted to whole pixels.
        colorViews.forEach { colorPanel ->
            colorsListPanel.addView(colorPanel, dpToPx(50), dpToPx(50))
        }

        // init switcher buttons
        findViewById<ImageView>(R.id.panelSwitcherToLine).setOnClickListener { switchToLinePanel() }
        findViewById<ImageView>(R.id.panelSwitcherToCircles).setOnClickListener { switchToCirclesPanel() }



        findViewById<ImageView>(R.id.lineColorView).setOnTouchListener(colorTouchListener)

        statusbarHeight = Utils.getStatusBarHeight(getContext())

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutInflater.inflate(R.layout.view_edit_lights_sun_skintone_color_panel, this)
        val colorsListPanel = findViewById<LinearLayout>(R.id.colorsListPanel)
        colorViews.forEach { colorPanel ->
            colorsListPanel.addView(colorPanel, dpToPx(50), dpToPx(50))
        }

        findViewById<ImageView>(R.id.panelSwitcherToLine).setOnClickListener { switchToLinePanel() }
        findViewById<ImageView>(R.id.panelSwitcherToCircles).setOnClickListener { switchToCirclesPanel() }


        findViewById<ImageView>(R.id.lineColorView).setOnTouchListener(colorTouchListener)
        statusbarHeight = Utils.getStatusBarHeight(getContext())
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutInflater.inflate(R.layout.view_edit_lights_sun_skintone_color_panel, this)
        val colorsListPanel = findViewById<LinearLayout>(R.id.colorsListPanel)
        colorViews.forEach { colorPanel ->
            colorsListPanel.addView(colorPanel, dpToPx(50), dpToPx(50))
        }

        // init switcher buttons
        findViewById<ImageView>(R.id.panelSwitcherToLine).setOnClickListener { switchToLinePanel() }
        findViewById<ImageView>(R.id.panelSwitcherToCircles).setOnClickListener { switchToCirclesPanel() }


        findViewById<ImageView>(R.id.lineColorView).setOnTouchListener(colorTouchListener)
        statusbarHeight = Utils.getStatusBarHeight(getContext())
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        layoutInflater.inflate(R.layout.view_edit_lights_sun_skintone_color_panel, this)
        val colorsListPanel = findViewById<LinearLayout>(R.id.colorsListPanel)
        colorViews.forEach { colorPanel ->
            colorsListPanel.addView(colorPanel, dpToPx(50), dpToPx(50))
        }

        // init switcher buttons
        findViewById<ImageView>(R.id.panelSwitcherToLine).setOnClickListener { switchToLinePanel() }
        findViewById<ImageView>(R.id.panelSwitcherToCircles).setOnClickListener { switchToCirclesPanel() }


        findViewById<ImageView>(R.id.lineColorView).setOnTouchListener(colorTouchListener)
        statusbarHeight = Utils.getStatusBarHeight(getContext())
    }

    private val colorTouchListener = object: View.OnTouchListener {
        private var coordinate: Int = 0
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val imageView: ImageView = v as ImageView
            // The strip must show a BitmapDrawable; any other drawable makes this cast throw.
            val bitmap: Bitmap = (imageView.drawable as BitmapDrawable).bitmap
            val draggedAtX: Float = clamp(event.x, imageView.paddingLeft.toFloat(), (imageView.width - paddingRight).toFloat())
            // Maps the touch to a fraction of the content width: with width 300, both paddings 10
            // and x 150, this is 140 / 280 = 0.5.
            val touchProgress = (event.x - imageView.paddingLeft) / (imageView.width - imageView.paddingLeft - imageView.paddingRight)
            // Scales the fraction to a bitmap column and clamps it, so a touch left of the padding
            // reads column 0 and one past the right edge reads width - 1; 0.5 on a 100-pixel
            // bitmap gives column 50.
            val colorX = clamp(touchProgress * bitmap.width, 0.0f, (bitmap.width - 1).toFloat())

            // Samples the middle row on every touch event, including up, so the last dragged
            // position becomes the final selection.
            setSelectedColor(bitmap.getPixel(colorX.toInt(), bitmap.height / 2))

            colorPin?.visibility = View.VISIBLE
            // Null until createPinView has run and added the pin with layout params; in that case
            // the margin updates below are skipped.
            val layoutParams = colorPin?.layoutParams as? FrameLayout.LayoutParams
            val coordinates = IntArray(2)
            v.getLocationInWindow(coordinates)

            // Window x of the finger; subtracting half the pin width centers the pin over it.
            coordinate = draggedAtX.toInt() + coordinates[0]
            val leftPadding = coordinate - (colorPin?.width ?: 0) / 2
            layoutParams?.leftMargin = leftPadding

            // Window y of the strip, measured from below the status bar; the pin is then lifted by
            // its own height and a further 45 dp.
            coordinate = coordinates[1] - statusbarHeight
            val toppaddind = coordinate - (colorPin?.height ?: 0) + imageView.paddingTop - dpToPx(45)

            layoutParams?.topMargin = toppaddind
            colorPin?.invalidate()
            colorPin?.let { colorPin?.requestLayout() }


            // The pin hides when the gesture ends or is canceled, after the color has already been
            // applied for this event.
            if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_OUTSIDE || event.action == MotionEvent.ACTION_UP) {
                colorPin?.setVisibility(View.GONE)
            }

            // Consuming the down event keeps the move and up events coming to this listener.
            return true
        }
    }

    /**
     * Create color pin view to indicate selected color when swipe color selector
     */
    fun createPinView() {
        // Each call makes a fresh hidden pin and replaces the reference; the pin is added to
        // centerView only when the context is a PhotoEditActivity.
        colorPin = ImageView(context).apply {
            setBackgroundResource(R.drawable.edit_tool_masks_text_settings_bar2)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            visibility = View.GONE
        }

        // Set to 20 by 26 dp and anchored top-left, so the margins set by the touch listener
        // position the pin directly.
        val pinLayoutParams = LayoutParams(dpToPx(20), dpToPx(26))
        pinLayoutParams.gravity = Gravity.TOP or Gravity.LEFT
        (context as? PhotoEditActivity)?.centerView
            ?.addView(colorPin, pinLayoutParams)
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Until this delayed call runs, colorPin is null and strip drags select colors without
        // moving a pin.
        postDelayed({createPinView()}, 500)
    }

    /**
     * Removes the current pin from the activity's view, so a later re-attach does not leave the
     * old pin behind when a new one is created.
     */
    override fun onDetachedFromWindow() {
        (context as? PhotoEditActivity)?.centerView
            ?.removeView(colorPin)

        super.onDetachedFromWindow()
    }

    /**
     * After either switch call, exactly one of the two color layouts is visible.
     */
    fun switchToLinePanel() {
        findViewById<LinearLayout>(R.id.panelCircleColors).visibility = View.GONE
        findViewById<LinearLayout>(R.id.panelLineColors).visibility = View.VISIBLE
    }

    fun switchToCirclesPanel() {
        findViewById<LinearLayout>(R.id.panelCircleColors).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.panelLineColors).visibility = View.GONE
    }

    /**
     * Single entry point for swatches and strip; the preview and listener receive the value
     * already stored in colorSelected.
     */
    fun setSelectedColor(color: Int) {
        colorSelected = color
        updateSelection(colorSelected)
        findViewById<ImageView>(R.id.curerntColorView).setImageDrawable(ColorDrawable(colorSelected))

        listener?.invoke(color)
    }

    private fun updateSelection(color: Int = colorSelected) {
        colorViews
            .filter { it.color == color }

        colorViews
            .filter { it.color != color }
    }


    /**
     * Goes through the Float overload, and the result is truncated to a whole pixel count.
     */
    fun dpToPx(dp: Int) = dpToPx(dp.toFloat())
    fun dpToPx(dp: Float) = Utils.dpToPx(dp, context).toInt()

    override fun onClick(v: View?) {
    }
}
