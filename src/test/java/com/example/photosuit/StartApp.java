package com.example.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, not a test (surefire's default run leaves it out): `mvn test -Dtest=StartApp`
 * opens the launcher activity in Robolectric as a launcher would and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Showing: " + activity.getClass().getName());
        System.out.println("Dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
    }
}
