/*
 * Text view with an asset font, like TextViewPlus, that also shrinks its text size so one line
 * fits a chosen width. Each setText call picks a width, lowers the paint size until the text
 * bounds fit, and then stores the text. Layout changes set the same text again, so the size is
 * recomputed once real widths exist.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class TextViewPlusSized extends TextView {

    private static final String TAG = "TextView";

    /**
     * Optional width limit from the styleable's second attribute; -1 when absent.
     */
    private int widthStretchMax;

    public TextViewPlusSized( Context context ) {
        super( context );
    }

    public TextViewPlusSized( Context context, AttributeSet attrs ) {
        super( context, attrs );
        setCustomFont(context, attrs);
    }

    public TextViewPlusSized( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        setCustomFont( context, attrs );
    }

    /**
     * Picks the width to fit in this order: the positive stretch limit, the suggested minimum
     * width, the current width, then the measured width. It returns 0 when none is positive, and
     * resizing is then skipped.
     */
    private int getAutoWidthValue() {
        int vwidth = getWidth();
        int minwidth = getSuggestedMinimumWidth(); /* @android:attr/minWidth */
        int measuredwidth = getMeasuredWidth(); /* Размер, определенный в onMeasure() */
        if( widthStretchMax > 0 ) {
            return widthStretchMax;
        } else {
            if( minwidth > 0 ) {
                return minwidth;
            } else {
                if( vwidth > 0 ) {
                    return vwidth;
                } else if( measuredwidth > 0 ) {
                    return measuredwidth;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );
        // Setting the same text again after a bounds change sends it through resizeText with the
        // new width.
        if( changed ) {
            setText( getText() );
        }
    }

    public void resizeText( int vwidth, CharSequence text ) {
        // Space left after a 2 dp margin, the right padding and the left compound padding. Nothing
        // changes for empty or null text, or for space that is not positive.
        int availableSpace = (int)( vwidth - Utils.dpToPx( 2.0f, getContext() ) );
        availableSpace = availableSpace - getPaddingRight() - getCompoundPaddingLeft();
        if( text == null || text.length() == 0 || availableSpace <= 0 ) {
            return;
        }
        TextPaint textPaint = getPaint();
        float size = textPaint.getTextSize();
        Rect r = new Rect();
        textPaint.setTextSize( size );
        textPaint.getTextBounds( text.toString(), 0, text.length(), r );
        // Sizes drop by 1 px until the text bounds are narrower than the space: text 300 px wide
        // at 40 px size against 250 px of space is stepped down until it fits. The loop can end at
        // 0 when nothing fits.
        while(r.width() >= availableSpace && size >= 1.0f) {
            size = size - 1.0f;
            textPaint.setTextSize(size);
            textPaint.getTextBounds(text.toString(), 0, text.length(), r);
        }
        // The search starts from the current size, so the text only ever gets smaller and never
        // grows back for shorter text.
        textPaint.setTextSize( size );
        setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
    }

    private void setCustomFont( Context context, AttributeSet attrs ) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String fontPath = arr.getString(0);
        widthStretchMax = arr.getDimensionPixelSize(1, -1);
        setCustomFont( context, fontPath );
        arr.recycle();
    }

    /**
     * Returns true when the typeface was applied. Any exception returns false and leaves the
     * current typeface unchanged.
     */
    public boolean setCustomFont( Context context, String path ) {

        try {
            Typeface typeface = Typeface.createFromAsset( context.getAssets(), path );
            setTypeface( typeface );
            return true;
        } catch (Exception e) {
            ( new StringBuilder() ).append( "Could not get typeface: " ).append( e.getMessage() );
            return false;
        }
    }

    @Override
    public void setText( CharSequence text, BufferType type ) {
        // Resizing happens before the text is stored, using the width chosen at that moment.
        resizeText( getAutoWidthValue(), text );
        super.setText( text, type );
    }
}
