/*
 * Wraps one shared-preferences file, named "var_" plus the package name, as a string key-value
 * store with get, set and remove operations, and adds a screen-size check. Each method reopens the
 * file, and failures are swallowed: getVar returns an empty string and the setters do nothing.
 */
package pic.photoeditor.collagemaker.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public class PhotoSFun
{
	private Context myActivity;
    public Activity activity;
    private static String TAG = PhotoSFun.class.getSimpleName();

    public SharedPreferences sPref;

    /**
     * The context must be an Activity, or the cast throws a ClassCastException.
     */
    public PhotoSFun(Context activity) {
        myActivity = activity;
        this.activity = (Activity) activity;
    }

    public String getVar(String strVar) {
        try {
            sPref = myActivity.getSharedPreferences("var_"
                    + activity.getPackageName(), 0);
            // A missing key yields the empty string, the same value that is returned on any
            // exception.
            return sPref.getString(strVar, "");
        } catch (Exception e) {
            return "";
        }
    }

    public void setVar(String strKey, String strVal) {
        try {
            sPref = myActivity.getSharedPreferences("var_"
                    + activity.getPackageName(), 0);
            SharedPreferences.Editor editor = sPref.edit();
            editor.putString(strKey, strVal);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public void setClear(String strVar) {
        try {

            sPref = myActivity.getSharedPreferences("var_"
                    + activity.getPackageName(), 0);
            SharedPreferences.Editor editor = sPref.edit();
            editor.remove(strVar);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public boolean isTablet() {
        // Masks out the size bits of screenLayout; both the LARGE and XLARGE size constants pass
        // the greater-or-equal test.
        return (myActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
