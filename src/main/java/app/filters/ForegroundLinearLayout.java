/*
 * Extends LinearLayoutCompat so that a Drawable is painted over the children after they draw. The
 * constructor reads the drawable, its gravity and the foregroundInsidePadding flag from styled
 * attributes. Anything that can move the drawable (a new drawable or gravity, a layout or size
 * change) only sets boundsChanged, and draw recomputes the bounds once, then clears the flag.
 * State, jump and hotspot callbacks are passed on to the drawable.
 */
package app.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;

public class ForegroundLinearLayout extends LinearLayoutCompat {
    private Drawable foreground;
    /**
     * These scratch rects are reused on each recompute. overlayBounds is the area the drawable may
     * occupy, and selfBounds is where gravity places it inside that area.
     */
    private final Rect overlayBounds = new Rect();
    private final Rect selfBounds = new Rect();
    private int foregroundGravity = Gravity.FILL;
    protected boolean foregroundInsidePadding = true;
    boolean boundsChanged = false;

    public ForegroundLinearLayout(final Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = ThemeAttributes.obtainStyledAttributes(context, attrs, ResourceIds.styleable.ForegroundLinearLayout, defStyle, 0);
        foregroundGravity = a.getInt(ResourceIds.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);
        final Drawable d = a.getDrawable(ResourceIds.styleable.ForegroundLinearLayout_android_foreground);
        // When the attribute is absent, setForeground is skipped, so setWillNotDraw is left as the
        // superclass set it.
        if (d != null) {
            setForeground(d);
        }
        foregroundInsidePadding = a.getBoolean(ResourceIds.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        a.recycle();
    }

    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void setForegroundGravity(final int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            int gravity = foregroundGravity;

            // Any axis the caller left unset is filled in. For example, Gravity.CENTER_VERTICAL
            // has no horizontal bits, so it becomes START | CENTER_VERTICAL, while FILL already
            // sets both axes and stays as it is.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.foregroundGravity = gravity;
            boundsChanged = true;
            invalidate();

            if (this.foregroundGravity == Gravity.FILL && foreground != null) {
                final Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(final Drawable who) {
        // Accepting the foreground lets its invalidate and scheduling requests through to this
        // view.
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) foreground.jumpToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void setForeground(final Drawable drawable) {
        if (foreground != drawable) {
            if (foreground != null) {
                // The old drawable is detached so that its callbacks and any pending scheduled
                // frames no longer reach this view.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;
            boundsChanged = true;

            if (drawable != null) {
                // The view has to draw for draw() to paint the foreground, even when it has no
                // background.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    final Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This uses OR rather than assignment, so a flag already set by a setter is not cleared by
        // an unchanged layout pass.
        boundsChanged |= changed;

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsChanged = true;
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        if (foreground != null) {
            final Drawable foreground = this.foreground;

            if (boundsChanged) {
                boundsChanged = false;
                final Rect selfBounds = this.selfBounds;
                final Rect overlayBounds = this.overlayBounds;

                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                // When the flag is true, the overlay spans the whole view. When it is false, the
                // overlay is inset by the padding: a 200x100 view with 10 px padding on each side
                // gives (10, 10, 190, 90).
                if (foregroundInsidePadding) {
                    overlayBounds.set(0, 0, w, h);
                } else {
                    overlayBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                }

                // The drawable's intrinsic size is placed inside overlayBounds. With CENTER, a
                // 40x20 drawable in (0, 0, 200, 100) gets (80, 40, 120, 60); with FILL it takes
                // the whole overlay.
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), overlayBounds, selfBounds);
                foreground.setBounds(selfBounds);
            }

            foreground.draw(canvas);
        }
    }

    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(final float x, final float y) {
        // On API 21 and later, the touch position is passed on so that effects such as ripples
        // start where the touch happened.
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }
}
