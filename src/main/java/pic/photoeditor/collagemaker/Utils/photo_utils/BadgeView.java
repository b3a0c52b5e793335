/*
 * Wraps its children in a clickable frame that can show a one-time badge, inflated from a layout
 * resource named in XML attributes. The badge is shown only while the SettingsApp boolean stored
 * under the configured key is still false. A click on the frame sets that boolean and hides the
 * badge. Children keep receiving touches while the frame still sees each event, and drawing widens
 * the clip so the badge can extend past the frame's bounds.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import pic.photoeditor.collagemaker.R;

public class BadgeView extends FrameLayout implements View.OnClickListener {
    private View badgeDrawView;

    private int layoutBudgeId = 0;

    /**
     * Stays empty without attributes, and becomes null when attributes exist but lack this one;
     * TextUtils.isEmpty treats both cases the same.
     */
    private String settingsKeyShowed = "";

    public BadgeView(Context context) {
        super(context);
        this.init(null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }

    @SuppressLint({"NewApi"})
    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(attrs);
    }

    /**
     * Never intercepts, so child views get touches as usual.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public void onClick(View v) {
        // The stored true value stops createBadgeLayout from inflating the badge again when the
        // view is created later.
        if (this.badgeDrawView != null && !TextUtils.isEmpty(this.settingsKeyShowed)) {
            new SettingsApp(this.getContext()).setBoolean(this.settingsKeyShowed, true);
            this.badgeDrawView.setVisibility(View.GONE);
        }

    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds every event that reaches this frame to onTouchEvent first, so the frame's click
        // detection runs even when a child consumes the event.
        this.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    @SuppressLint("WrongCall")
    protected void onDraw(Canvas canvas) {
        if (this.badgeDrawView != null && this.badgeDrawView.getVisibility() == View.VISIBLE) {
            // Enlarge the clip so the badge can be drawn outside the view bounds
            Rect rect = canvas.getClipBounds();
            // Negative insets grow the clip by the badge size on each side. For example, a clip of
            // 0,0,100,100 with a 20x10 badge becomes -20,-10,120,110.
            rect.inset(-this.badgeDrawView.getMeasuredWidth(), -this.badgeDrawView.getMeasuredHeight());
            canvas.clipRect(rect, Region.Op.REPLACE);
        }

        super.onDraw(canvas);
    }

    @SuppressLint("WrongConstant")
    private void init(AttributeSet attrs) {
        // Must run first, because createBadgeLayout reads the layout id and key that it sets.
        this.readAttributes(attrs);
        // ViewGroups skip onDraw by default; turning that off lets the clip widening run.
        this.setWillNotDraw(false);

        this.setClipToPadding(false);

        this.setClickable(true);
        this.setOnClickListener(this);
        this.createBadgeLayout();
    }

    private void createBadgeLayout() {
        // Inflates only when a layout id and a key are set and the badge has not been dismissed.
        // addView places it last, so it draws above the other children.
        if (this.layoutBudgeId != 0 && !TextUtils.isEmpty(this.settingsKeyShowed) && !(new SettingsApp(this.getContext())).getBoolean(this.settingsKeyShowed, false)) {
            this.badgeDrawView = LayoutInflater.from(this.getContext()).inflate(this.layoutBudgeId, this, false);
            this.addView(this.badgeDrawView);
        }

    }

    @SuppressLint("WrongConstant")
    public void setBadgeDrawView(View drawView) {
        this.badgeDrawView = drawView;
        // The view is kept even when hidden, so onClick can still act on it; it is hidden when
        // there is no key or when the badge was already dismissed.
        if ((TextUtils.isEmpty(this.settingsKeyShowed) || (new SettingsApp(this.getContext())).getBoolean(this.settingsKeyShowed, false)) && drawView != null) {
            drawView.setVisibility(View.GONE);
        }

    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BadgeView, 0, 0);

            try {
                // Indices 0 and 1 are positions in the BadgeView styleable array. A missing layout
                // gives 0, which turns inflation off.
                this.layoutBudgeId = attributes.getResourceId(0, 0);
                this.settingsKeyShowed = attributes.getString(1);
            } finally {
                attributes.recycle();
            }
        }

    }
}
