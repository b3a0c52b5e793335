// Stand-in for the renamed application base of the image-loader library copy: a plain Application.
package lib;

import android.app.Application;

public class BaseApplication extends Application {
}
