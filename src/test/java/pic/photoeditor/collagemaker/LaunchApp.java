package pic.photoeditor.collagemaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner (not a test: surefire's default patterns leave it out). Run it with
 * {@code mvn -q test -Dtest=LaunchApp}. It does the host's part only: starts the local server,
 * launches the MAIN/LAUNCHER activity of the real manifest, idles the main looper, follows the
 * activities the app itself starts, and prints each screen's view tree.
 * <p>
 * {@code -Dclicks=id1,id2,...} clicks the views with those id names, one after the other, on
 * whatever screen is in front at that moment (as a user would).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        int port = LocalServer.start(0);
        System.setProperty("localserver.url", "http://127.0.0.1:" + port + "/");
        try {
            // A device grants an app that targets SDK 22 the permissions of its manifest at install.
            String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            String launcher = found.get(0).activityInfo.name;
            Activity activity = start(new Intent(main).setClassName(
                    RuntimeEnvironment.getApplication(), launcher));
            for (String id : System.getProperty("clicks", "").split(",")) {
                if (id.isEmpty()) continue;
                int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
                View view = res == 0 ? null : activity.findViewById(res);
                System.out.println("== click " + id + (view == null ? ": not on this screen" : ""));
                if (view == null) continue;
                view.performClick();
                activity = follow(activity);
            }
        } finally {
            LocalServer.stop();
        }
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return follow(activity);
    }

    /** Lets the app run for a while, prints the screen, and moves on to the activity it starts. */
    private Activity follow(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        print(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
            if (next != null) System.out.println("== the app sends " + next);
            return activity;
        }
        return start(next);
    }

    private void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) line.append(" (hidden)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
