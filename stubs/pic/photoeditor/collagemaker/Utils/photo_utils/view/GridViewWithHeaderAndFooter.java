// Facade over grid-view-with-header-footer 1.0.12: the library's grid under the name the app's layouts
// and callers use.
package pic.photoeditor.collagemaker.Utils.photo_utils.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served grid with header and footer views, under the name the layouts and callers use.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
