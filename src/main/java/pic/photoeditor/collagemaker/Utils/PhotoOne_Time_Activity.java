/*
 * Gates the app behind a one-time terms screen. On launch it reads a "RanBefore" flag from this
 * activity's private preferences: if the flag is unset it shows the terms layout, otherwise it
 * starts PhotoSplashScreenActivity and finishes. The start button proceeds only when the checkbox
 * is ticked, and it then saves the flag so later launches skip this screen. isFirstTime must run
 * before the click handlers, since it assigns the preferences field that the start handler writes
 * to.
 */
package pic.photoeditor.collagemaker.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

@SuppressWarnings("ALL")
public class PhotoOne_Time_Activity extends Activity
{
	private TextView privacy;
	private LinearLayout mainlay;
	private CheckBox checkbox;
	private ImageView start;
	private SharedPreferences preferences;
	private Snackbar snackbar;
	private PhotoSFun msfun;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because a window feature must be requested
		// before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		msfun = new PhotoSFun(PhotoOne_Time_Activity.this);

		if (isFirstTime())
		{
			setContentView(R.layout.activity_photo_one_time);

			privacy = (TextView) findViewById(R.id.privacy);
			mainlay = (LinearLayout) findViewById(R.id.mainlay);
			checkbox = (CheckBox) findViewById(R.id.Ckeckbox);

			//Open PrivacyPolicy of the App
			privacy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0)
				{
					// The privacy link opens Utils.privacy_policy in whatever app handles
					// ACTION_VIEW, but only when Utils reports a connection; otherwise only a
					// toast is shown.
					if(Utils.checkInternetConnection(PhotoOne_Time_Activity.this)) {

						Uri uriUrl = Uri.parse(Utils.privacy_policy);
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);

					}
					else{
						Toast.makeText(PhotoOne_Time_Activity.this,"Check Your Internet Connection And Try Again.",Toast.LENGTH_SHORT).show();
					}
				}
			});

			start = (ImageView) findViewById(R.id.start_one);
			start.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0)
				{
					if (checkbox.isChecked())
					{
						// commit writes synchronously, so the flag is stored before finish() tears
						// this activity down.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("RanBefore", true);
						editor.commit();

						if(msfun.getVar("first").equals("first"))
						{
							Intent i=new Intent(getApplicationContext(), PhotoSplashScreenActivity.class);
							startActivity(i);
						}
						else
						{
							Intent i=new Intent(getApplicationContext(), PhotoSplashScreenActivity.class);
							startActivity(i);
						}

						// Finishing removes this screen from the back stack, so Back from the
						// splash screen does not return here.
						finish();

					}
					else
					{
						Toast.makeText(PhotoOne_Time_Activity.this,"Please Accept terms of Service to Continue",Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else
		{
			startActivity(new Intent(PhotoOne_Time_Activity.this,PhotoSplashScreenActivity.class));
			finish();
		}
	}


	private boolean isFirstTime()
	{
		// getPreferences uses a file tied to this activity's class, so the flag is separate from
		// other activities' getPreferences data.
		preferences = getPreferences(MODE_PRIVATE);
		boolean ranBefore = preferences.getBoolean("RanBefore", false);
		// Every call also stores "first" under the key "first" through PhotoSFun, so the getVar
		// check in the start handler sees that value.
		msfun.setVar("first", "first");

		return !ranBefore;
	}
}
