// Facade over the Android framework: the styled-attribute lookup of the support design library's
// copy in this package (the library's own would demand an AppCompat theme).
package app.filters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class ThemeAttributes {

    public static TypedArray obtainStyledAttributes(final Context context, final AttributeSet set, final int[] attrs,
                                                    final int defStyleAttr, final int defStyleRes) {
        return context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
    }
}
