/*
 * Lets the user type a text sticker and style it, then hands the result back as JSON in a
 * broadcast. The entry point is show, which may pass an existing model as a JSON extra. Typing,
 * the font list, the scale and border seek bars and the two color palettes all write into the
 * shared textModel and push it to the custom edit text, so the model and the preview stay in step.
 * The bottom menu switches between the soft keyboard, the settings panel and the fonts panel.
 * Layout callbacks on the outer layout treat a shrunken height as an open keyboard and hide both
 * panels.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.photo_text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import json.JsonHelper;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.LinearLayoutResized;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_lights.PhotoCustomSeekBar;
import pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_scale.PhotoTextControllerItem;

/**
 * Acts as its own listener for menu clicks, palette touches, both seek bars and outer-layout
 * changes; each callback tells sources apart by comparing the view reference.
 */
public class PhotoTextEditActivity extends PhotoBaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, LinearLayoutResized.OnLayoutListener_ {
    private View applayView;
    private FrameLayout centerPanel;
    private ImageView colorBorder;
    private ImageView colorText;
    private LinearLayout fontsLayout;
    private View fontsPanel;
    /**
     * Landscape panel height in pixels, recomputed by updateSizes on each landscape pass.
     */
    private int height;
    private View keyboardView;
    private LinearLayoutResized externalLayout;
    private ImageView pinView;
    private PhotoCustomSeekBar seekBarBorder;
    private PhotoCustomSeekBar seekBarScale;
    private View charView;
    private View settingsPanel;
    private View settingsView;

    /**
     * Read once in onCreate; updatePin subtracts it to turn window coordinates into positions
     * inside the content frame.
     */
    private int statusbarHeight;
    private PhotoEditTextCustom textView;
    private TextWatcher textWatcher = new TextChangeWatcher();
    /**
     * Single source of truth for the sticker being edited: it starts empty in onCreate,
     * initTextModel may replace it, and it is serialized as-is when the user applies.
     */
    private PhotoTextModel textModel;
    private int heightOld;
    private int heightOldLandscape;
    private View closeView;
    /**
     * Set only when a model arrived through the intent; it selects the edit broadcast action
     * instead of the add action.
     */
    private boolean isEdit = false;
    /**
     * Shorter display side minus the status bar; onLayout_ compares layout heights against it in
     * landscape.
     */
    private int landscapeHeightMax = 0;
    int maxHeightVertical = 0;
    private int maxHeightVerticalLandscape = Integer.MAX_VALUE;
    int minHeightVertical = Integer.MAX_VALUE;
    private int minHeightVerticalLandscape = 0;
    /**
     * Longer display side minus the status bar; used the same way in portrait.
     */
    private int portretHeightMax = 0;
    private View.OnFocusChangeListener focusChangeListener = new KeyboardFocusChangeListener();

    /**
     * Mirrors every text edit into the model, enables or disables the menus, and refits the text.
     * Any exception is printed and swallowed, so a failed resize does not break typing.
     */
    class TextChangeWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            if (s != null) {
                try {
                    textModel.setText(s.toString());
                    // isEmpty is true for "", so settings and fonts become unusable until at least
                    // one character is typed.
                    menusEnable(TextUtils.isEmpty(s));
                    textView.resizeText(s);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Menus are disabled while the text is empty.
        private void menusEnable(boolean textEmpty) {
            settingsView.setEnabled(!textEmpty);
            charView.setEnabled(!textEmpty);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * A null textTool puts no "model" extra on the intent, so the activity opens in add mode with
     * a fresh model. Otherwise the tool's model travels as JSON and is read back by initTextModel.
     */
    public static final void show(Context context, PhotoTextControllerItem textTool) {
        Intent intent = new Intent(context, PhotoTextEditActivity.class);
        if (textTool != null) {
            String json = new JsonHelper().toJson(textTool.getTextModel());
            intent.putExtra("model", json);
        }
        context.startActivity(intent);
    }

    /**
     * Clears the highlight on all three menu buttons, so callers can then select exactly one.
     */
    private void deselectAll() {
        this.keyboardView.setSelected(false);
        this.settingsView.setSelected(false);
        this.charView.setSelected(false);
    }

    /**
     * Keeps the fonts list single-select by clearing every child before the tapped one is marked.
     */
    private void deselectAllFonts() {
        for (int i = 0; i < this.fontsLayout.getChildCount(); i++) {
            this.fontsLayout.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Falls back from the laid-out width to the measured width, then to the display width minus
     * the view's horizontal margins. For example, before layout on a 1080 px wide display with 30
     * px margins on each side, it returns 1080 - 60 = 1020.
     */
    private int getAutoWidthValue() {
        int width = this.textView.getWidth();
        if (Build.VERSION.SDK_INT > 16) {
            this.textView.getMinimumWidth();
        }
        int measuredWidth = this.textView.getMeasuredWidth();
        if (width > 0) {
            return width;
        }
        if (measuredWidth > 0) {
            return measuredWidth;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.textView.getLayoutParams();
        return Utils.getDisplaySize(this).width() - (lp.leftMargin + lp.rightMargin);
    }

    // Picks the palette color at the touched x position, sampled along the bitmap's middle row.
    private int getColorFromDrawablr(MotionEvent event) {
        // The cast to BitmapDrawable below requires the palette image to be a bitmap.
        Drawable d = this.colorBorder.getDrawable();
        Matrix initialMatrix = new Matrix(this.colorBorder.getImageMatrix());
        Matrix inverse = new Matrix();
        // The inverse of the image matrix maps the touch point from view coordinates into drawable
        // coordinates, so scaling or centering of the palette is undone.
        initialMatrix.invert(inverse);
        float[] point = new float[]{event.getX(), event.getY()};
        inverse.mapPoints(point);
        Rect bounds = d.getBounds();
        int x = (int) point[0];
        // Only x is tested against the bounds; y is fixed to half the bounds height, so dragging
        // above or below the palette still picks along the strip. A result of 0 means no pick, and
        // onTouch ignores it.
        if (!bounds.contains(x, (bounds.bottom - bounds.top) / 2)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        try {
            // getPixel throws when x lies outside the bitmap, for example when the bounds are
            // larger than the bitmap. That case also yields 0.
            return bitmap.getPixel(x, bitmap.getHeight() / 2);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The service name string is the input method service; the lint suppression only covers
     * passing it as a literal.
     */
    @SuppressLint({"WrongConstant"})
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.textView.getWindowToken(), 0);
    }

    /**
     * Visibility 0 is VISIBLE and 8 is GONE. Each hidden panel posts a requestLayout to the next
     * main-loop pass, so the outer layout is measured again after the visibility change.
     */
    private void hidePanels() {
        if (this.settingsPanel.getVisibility() == 0) {
            this.settingsPanel.setVisibility(8);
            new Handler().post(new RelayoutAfterSettingsHideRunnable());
        }
        if (this.fontsPanel.getVisibility() == 0) {
            this.fontsPanel.setVisibility(8);
            new Handler().post(new RelayoutAfterFontsHideRunnable());
        }
    }

    /**
     * Font file names and display names are parallel string arrays matched by index. i is
     * incremented even when a font fails to load, so later names stay aligned. A missing name
     * throws, is caught, and that font is skipped.
     */
    @SuppressLint({"ResourceType"})
    private void initFontsPanel() {
        int padding = (int) Utils.dpToPx(6.0f, this);
        String[] filesname = getResources().getStringArray(R.array.font_files);
        String[] names = getResources().getStringArray(R.array.font_names);
        int i = 0;
        for (String filename : filesname) {
            try {
                // This asset-relative path is what the model stores as its font, and what
                // showTextModel later loads with createFromAsset.
                String fontPath = "fonts_edit/" + filename;
                final Typeface typeface = Typeface.createFromAsset(getAssets(), fontPath);
                TextView view = new TextView(this);
                view.setTextColor(getResources().getColorStateList(R.drawable.edit_tool_text_selector));
                view.setTextSize(26.0f);
                view.setTypeface(typeface);
                view.setText(names[i]);
                view.setPadding(padding, 0, padding, 0);
                view.setSingleLine(true);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each entry spans the panel width
                // and keeps its own text height.
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(-1, -2);
                int margin = (int) Utils.dpToPx(3.0f, this);
                layout.bottomMargin = margin;
                layout.topMargin = margin;
                this.fontsLayout.addView(view, layout);
                final String str = fontPath;
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PhotoTextEditActivity.this.deselectAllFonts();
                        v.setSelected(true);
                        PhotoTextEditActivity.this.textView.setTypeface(typeface);
                        // A new typeface changes glyph widths, so the text is refitted right away.
                        PhotoTextEditActivity.this.textView.resizeText(PhotoTextEditActivity.this.textView.getText());
                        PhotoTextEditActivity.this.textModel.setFont(str);
                    }
                });
                // The entry matching the font of a loaded model starts selected. This only works
                // because showTextModel and initTextModel run before this method in onCreate.
                if (fontPath.equalsIgnoreCase(this.textModel.getFont())) {
                    view.setSelected(true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            i++;
        }
    }

    /**
     * Must run after the seek bars are looked up, because it moves them to the loaded percentages.
     * For example, a border percent of 0.25 on a bar with max 100 sets progress to 25. It leaves
     * the default model and add mode untouched when no JSON extra is present.
     */
    private void initTextModel() {
        if (getIntent() != null) {
            String json = getIntent().getStringExtra("model");
            if (!TextUtils.isEmpty(json)) {
                this.textModel = new JsonHelper().fromJson(json, PhotoTextModel.class);
                this.isEdit = true;
                this.seekBarBorder.setProgress((int) (this.textModel.getBorderPercent() * ((float) this.seekBarBorder.getMax())));
                this.seekBarScale.setProgress((int) (this.textModel.getScalePercent() * ((float) this.seekBarScale.getMax())));
            }
        }
    }

    /**
     * Only one branch applies per click, because each compares v against a different view.
     */
    public void onClick(View v) {
        if (this.applayView == v) {
            // Applying with empty text does nothing and keeps the screen open.
            if (!TextUtils.isEmpty(this.textModel.getText())) {
                // Receivers tell a new sticker from an edited one by the action string. The model
                // JSON travels under "json".
                Intent intent = new Intent(this.isEdit ? "text_sticker_edit" : "text_sticker_add");
                intent.putExtra("json", new JsonHelper().toJson(this.textModel));
                sendBroadcast(intent);
                finish();
            } else {
                return;
            }
        }
        if (this.keyboardView == v) {
            deselectAll();
            this.keyboardView.setSelected(true);
            this.settingsPanel.setVisibility(8);
            this.fontsPanel.setVisibility(8);
            // minHeightVertical starts at Integer.MAX_VALUE, so this test skips the keyboard only
            // when heightOld matches a value set to it elsewhere.
            if (this.heightOld != this.minHeightVertical) {
                showKeyboard();
            }
            // After 100 ms both panels are made visible and then gone again, which leaves them
            // hidden.
            new Handler().postDelayed(new ResetPanelsRunnable(), 100);
        }
        if (this.settingsView == v) {
            deselectAll();
            this.settingsView.setSelected(true);
            // The keyboard is hidden first and the panel is shown 100 ms later, so the panel
            // appears after the keyboard starts to close.
            hideKeyboard();
            new Handler().postDelayed(new ShowSettingsPanelRunnable(), 100);
        }
        if (this.charView == v) {
            deselectAll();
            this.charView.setSelected(true);
            hideKeyboard();
            new Handler().postDelayed(new ShowFontsPanelRunnable(), 100);
        }
        if (this.closeView == v) {
            finish();
        }
    }

    /**
     * Panel heights depend on orientation, so they are recomputed on every rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSizes();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the model is never null once any callback that reads
        // it can run.
        this.textModel = new PhotoTextModel();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit_sticker_text);
        this.applayView = findViewById(R.id.menu_applay);
        this.keyboardView = findViewById(R.id.menu_keyboard);
        this.settingsView = findViewById(R.id.menu_settings);
        this.charView = findViewById(R.id.menu_text);
        this.closeView = findViewById(R.id.close);
        this.textView = (PhotoEditTextCustom) findViewById(R.id.text_center);
        this.externalLayout = (LinearLayoutResized) findViewById(R.id.external_layout);
        this.fontsLayout = (LinearLayout) findViewById(R.id.fontsLayout);
        this.fontsPanel = findViewById(R.id.fontsPanel);
        this.settingsPanel = findViewById(R.id.settingsPanel);
        this.seekBarScale = (PhotoCustomSeekBar) findViewById(R.id.seekBar_scale);
        this.seekBarBorder = (PhotoCustomSeekBar) findViewById(R.id.seekBar_border);
        this.colorBorder = (ImageView) findViewById(R.id.border_color);
        this.colorText = (ImageView) findViewById(R.id.text_color);
        this.centerPanel = (FrameLayout) findViewById(R.id.center);
        this.pinView = (ImageView) findViewById(R.id.pin);
        // Both bars fill from their start rather than from the middle.
        this.seekBarScale.isFromCenter = false;
        this.seekBarBorder.isFromCenter = false;
        this.keyboardView.setSelected(true);
        // Fonts and settings stay disabled until the text watcher sees non-empty text.
        this.charView.setEnabled(false);
        this.settingsView.setEnabled(false);
        this.closeView.setOnClickListener(this);
        this.charView.setOnClickListener(this);
        this.settingsView.setOnClickListener(this);
        this.keyboardView.setOnClickListener(this);
        this.applayView.setOnClickListener(this);
        this.seekBarScale.setOnSeekBarChangeListener(this);
        this.seekBarBorder.setOnSeekBarChangeListener(this);
        this.colorText.setOnTouchListener(this);
        this.colorBorder.setOnTouchListener(this);
        this.externalLayout.setOnLayoutListener(this);

        float padding = Utils.dpToPx(10.0f, this);
        // Keeps the text field at least as wide as the display minus 10 dp on each side.
        this.textView.setMinimumWidth((int) (((float) Utils.getDisplaySize(this).width()) - (2.0f * padding)));
        this.textView.setOnFocusChangeListener(this.focusChangeListener);
        this.textView.addTextChangedListener(this.textWatcher);

        // The order matters: load the model, push it into the view, then build the fonts list,
        // whose selection mark depends on the model's font.
        initTextModel();
        showTextModel(this.textModel);
        this.fontsPanel.setVisibility(8);
        this.settingsPanel.setVisibility(8);
        this.pinView.setVisibility(8);
        initFontsPanel();
        this.statusbarHeight = Utils.getStatusBarHeight(this);
        this.textView.resizeText(this.textModel.getText());
        // For example, on a 1080 x 1920 display with a 63 px status bar, portrait max is 1857 and
        // landscape max is 1017.
        Rect rectNav = Utils.getDisplaySize(this);
        this.portretHeightMax = Math.max(rectNav.width(), rectNav.height());
        this.landscapeHeightMax = Math.min(rectNav.width(), rectNav.height());
        this.portretHeightMax -= this.statusbarHeight;
        this.landscapeHeightMax -= this.statusbarHeight;
        // The keyboard is requested now and again 550 ms later, in case the first request comes
        // before the window is ready to show input.
        showKeyboard();
        new Handler().postDelayed(new ShowKeyboardRunnable(), 550);
    }

    // A layout noticeably shorter than the screen means the keyboard is shown, so the panels are hidden.
    public void onLayout_(boolean changed, int left, int top, int right, int bottom) {
        // Example: with a 1857 px portrait max and 100 dp equal to 300 px, any layout height under
        // 1557 counts as keyboard shown. Orientation 1 is portrait and 2 is landscape.
        updateSizes();
        int externalLayoutHeightNew = bottom - top;
        float scalePX = Utils.dpToPx(100.0f, this);
        if (getResources().getConfiguration().orientation == 1 && externalLayoutHeightNew < this.portretHeightMax - scalePX) {
            hidePanels();
        }
        if (getResources().getConfiguration().orientation == 2 && externalLayoutHeightNew < this.landscapeHeightMax - scalePX) {
            hidePanels();
        }
    }

    /**
     * Hides the keyboard before pausing, so it does not stay on screen over other activities.
     */
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    /**
     * Progress is normalized against the bar's max. For example, 50 out of 100 gives 0.5. On the
     * scale bar that sets a horizontal text scale of 1.5, and the text is refitted because it got
     * wider. The border bar only restyles the text and does not refit it.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float val = ((float) progress) * 1.0f;
        float valNorm = val / ((float) seekBar.getMax());
        if (seekBar == this.seekBarScale) {
            this.textModel.setScalePercent(valNorm);
            this.textView.setModel(this.textModel);
            this.textView.setTextColor(this.textModel.getColor());
            this.textView.setTextScaleX(this.textModel.getScalePercent() + 1.0f);
            this.textView.resizeText(this.textView.getText());
        }
        if (seekBar == this.seekBarBorder) {
            this.textModel.setBorderPercent(valNorm);
            this.textView.setModel(this.textModel);
            this.textView.setTextColor(this.textModel.getColor());
            this.textView.setTextScaleX(this.textModel.getScalePercent() + 1.0f);
        }
    }

    /**
     * Always returns true, which consumes the gesture so move events keep arriving and dragging
     * across a palette updates the color live. Only the text palette also sets the text color
     * directly; the border color reaches the view through setModel alone.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int color;
        if (v == this.colorBorder) {
            color = getColorFromDrawablr(event);
            if (color != 0) {
                this.textModel.setBorderColor(color);
                this.textView.setModel(this.textModel);
                updatePin(event, color, this.colorBorder);
            }
        }
        if (v == this.colorText) {
            color = getColorFromDrawablr(event);
            if (color != 0) {
                this.textModel.setColor(color);
                this.textView.setModel(this.textModel);
                this.textView.setTextColor(this.textModel.getColor());
                updatePin(event, color, this.colorText);
            }
        }
        // Actions 1, 3 and 4 are UP, CANCEL and OUTSIDE: the preview pin shows only while a finger
        // is down on a palette.
        if (event.getAction() == 3 || event.getAction() == 4 || event.getAction() == 1) {
            this.pinView.setVisibility(8);
        }
        return true;
    }

    /**
     * Flag 2 is SHOW_FORCED, which asks the input method to show even when it would not open on
     * its own.
     */
    private void showKeyboard() {
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(this.textView, 2);
    }

    /**
     * Applies every field of the model to the view. The text is replaced only when it differs
     * ignoring case, so the cursor is not reset when the text already matches. Any failure, for
     * example a missing font asset, is printed and the remaining styling is skipped.
     */
    private void showTextModel(PhotoTextModel textModel) {
        try {
            this.textView.setModel(textModel);
            this.textView.setTextColor(textModel.getColor());
            this.textView.setTextScaleX(textModel.getScalePercent() + 1.0f);
            if (!TextUtils.isEmpty(textModel.getFont())) {
                this.textView.setTypeface(Typeface.createFromAsset(getAssets(), textModel.getFont()));
            }
            if (!this.textView.getText().toString().equalsIgnoreCase(textModel.getText())) {
                this.textView.setText(textModel.getText());
                this.textView.setSelection(this.textView.getText().length());
                this.textView.resizeText(this.textView.getText());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions a swatch of the picked color just above the palette at the finger's x. The
     * drawable bounds are mapped through the image matrix to find the palette on screen.
     */
    private void updatePin(MotionEvent event, int color, ImageView from) {
        RectF bitmapRect = new RectF(from.getDrawable().getBounds());
        from.getImageMatrix().mapRect(bitmapRect);
        this.pinView.setImageDrawable(new ColorDrawable(color));
        if (Build.VERSION.SDK_INT >= 11) {
            this.pinView.setVisibility(0);
        }
        int[] leftTopPoint = new int[2];
        from.getLocationInWindow(leftTopPoint);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.pinView.getLayoutParams();
        // Window top of the palette, minus the status bar, minus the pin's own height, plus the
        // palette's top offset inside the view, so the pin sits directly above the palette.
        layoutParams.topMargin = ((leftTopPoint[1] - this.statusbarHeight) - this.pinView.getHeight()) + ((int) bitmapRect.top);
        float x = event.getX();
        // x is clamped to the drawn palette, so the pin never slides past either end while
        // dragging.
        if (x < bitmapRect.left) {
            x = bitmapRect.left;
        }
        if (x > bitmapRect.right) {
            x = bitmapRect.right;
        }
        // Centers the pin on x. For example, with the palette at window x 40, a 30 px pin and x =
        // 100, the left margin is 40 - 15 + 100 = 125.
        layoutParams.leftMargin = (int) (leftTopPoint[0] - this.pinView.getWidth() / 2 + x);
        this.pinView.setLayoutParams(layoutParams);
        this.pinView.invalidate();
        ((FrameLayout) this.pinView.getParent()).invalidate();
    }

    /**
     * Sets the heights directly on the existing layout params without calling setLayoutParams, so
     * they take effect on the next layout pass. Portrait always uses 182 dp; landscape uses 182 dp
     * on tablets and 140 dp otherwise.
     */
    private void updateSizes() {
        if (getResources().getConfiguration().orientation == 1) {
            int verticalMenuHeight = (int) Utils.dpToPx(182.0f, this);
            this.fontsPanel.getLayoutParams().height = verticalMenuHeight;
            this.settingsPanel.getLayoutParams().height = verticalMenuHeight;
        }
        if (getResources().getConfiguration().orientation == 2) {
            this.height = (int) Utils.dpToPx(182.0f, this);
            if (!getResources().getBoolean(R.bool.isTablet)) {
                this.height = (int) Utils.dpToPx(140.0f, this);
            }
            this.fontsPanel.getLayoutParams().height = this.height;
            this.settingsPanel.getLayoutParams().height = this.height;
        }
    }

    /**
     * Tapping into the text field highlights the keyboard tab, keeping the menu in line with the
     * input mode.
     */
    class KeyboardFocusChangeListener implements View.OnFocusChangeListener {
        KeyboardFocusChangeListener() {
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                PhotoTextEditActivity.this.deselectAll();
                PhotoTextEditActivity.this.keyboardView.setSelected(true);
            }
        }
    }

    /**
     * Posted from hidePanels so the outer layout re-measures once the fonts panel is gone.
     */
    class RelayoutAfterFontsHideRunnable implements Runnable {
        RelayoutAfterFontsHideRunnable() {
        }

        public void run() {
            PhotoTextEditActivity.this.externalLayout.requestLayout();
        }
    }

    class RelayoutAfterSettingsHideRunnable implements Runnable {
        RelayoutAfterSettingsHideRunnable() {
        }

        public void run() {
            PhotoTextEditActivity.this.externalLayout.requestLayout();
        }
    }

    /**
     * Both panels end up GONE; the visible step comes first within the same run.
     */
    class ResetPanelsRunnable implements Runnable {
        ResetPanelsRunnable() {
        }

        public void run() {
            PhotoTextEditActivity.this.settingsPanel.setVisibility(0);
            PhotoTextEditActivity.this.fontsPanel.setVisibility(0);
            PhotoTextEditActivity.this.settingsPanel.setVisibility(8);
            PhotoTextEditActivity.this.fontsPanel.setVisibility(8);
        }
    }

    /**
     * Shows fonts and hides settings, so at most one panel is open.
     */
    class ShowFontsPanelRunnable implements Runnable {
        ShowFontsPanelRunnable() {
        }

        public void run() {
            PhotoTextEditActivity.this.fontsPanel.setVisibility(0);
            PhotoTextEditActivity.this.settingsPanel.setVisibility(8);
        }
    }

    /**
     * Carries the delayed second keyboard request from onCreate.
     */
    class ShowKeyboardRunnable implements Runnable {
        ShowKeyboardRunnable() {
        }

        public void run() {
            PhotoTextEditActivity.this.showKeyboard();
        }
    }

    /**
     * Shows settings and hides fonts, the mirror of the fonts runnable.
     */
    class ShowSettingsPanelRunnable implements Runnable {
        ShowSettingsPanelRunnable() {
        }

        public void run() {
            PhotoTextEditActivity.this.settingsPanel.setVisibility(0);
            PhotoTextEditActivity.this.fontsPanel.setVisibility(8);
        }
    }

    /**
     * All work happens in onProgressChanged, so the start and stop of tracking need no handling.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
