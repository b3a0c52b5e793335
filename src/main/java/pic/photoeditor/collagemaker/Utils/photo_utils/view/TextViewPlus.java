/*
 * Text view that loads its typeface from an asset path given as the first attribute of the
 * TextViewPlus styleable. The path can also be set from code. Loading fails quietly and reports
 * the result as a boolean.
 */
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pic.photoeditor.collagemaker.R;

public class TextViewPlus extends TextView {

    private static final String TAG = "TextView";

    /**
     * The single-argument constructor reads no attributes and keeps the default typeface.
     */
    public TextViewPlus( Context context ) {
        super( context );
    }

    public TextViewPlus( Context context, AttributeSet attrs ) {
        super( context, attrs );
        setCustomFont( context, attrs );
    }

    public TextViewPlus( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        setCustomFont( context, attrs );
    }

    private void setCustomFont( Context context, AttributeSet attrs ) {
        // Index 0 is the font path; if the attribute is absent, the resulting lookup fails and is
        // caught.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        setCustomFont(context, arr.getString(0));
        arr.recycle();
    }

    /**
     * Returns true when the typeface was applied. Any exception, such as one for a missing asset,
     * returns false and leaves the current typeface in place.
     */
    public boolean setCustomFont( Context context, String path ) {

        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
            setTypeface( typeface );
            return true;
        } catch (Exception e) {
            ( new StringBuilder() ).append( "Could not get typeface: " ).append( e.getMessage() );
            return false;
        }
    }
}
