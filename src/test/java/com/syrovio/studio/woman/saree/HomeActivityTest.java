/*
 * Robolectric tests that drive HomeActivity through real launches, clicks, dialog buttons and
 * activity results, then check what it leaves behind: shown dialogs, stored preferences, log
 * lines, toasts and the intents it starts. Each test launches through launch(), which runs the
 * whole start-up, and usually calls idle() after a button click so posted work finishes. Started
 * intents are read in order from the application's queue with nextStarted(), so each test must
 * take them in the order the activity starts them. The ad classes only write log lines, so ad
 * behaviour is checked with logged().
 */
package com.syrovio.studio.woman.saree;

import static com.dalneza.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalneza.BaseCaptureActivity;
import com.dalneza.BaseHomeActivity;
import com.dalneza.TestSupport;
import com.dalneza.Welcome;
import com.dalneza.utils.AppFactory;
import com.dalneza.utils.CommonUtils;
import com.example.photosuit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Started activities are recorded on this application, which is why nextStarted() reads from
     * it rather than from the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so static values one test changes do not carry into the next.
        TestSupport.resetStatics();
    }

    /**
     * Uses the same MAIN/LAUNCHER intent as a home-screen start; setup() takes the activity
     * through create, start and resume before returning.
     */
    private ActivityController<HomeActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, HomeActivity.class.getName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /**
     * Runs everything queued on the main looper, such as work posted after a dialog button click;
     * assertions made before this can see stale state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The privacy dialog last shown; on a second launch the rate prompt shows after it. */
    private static AlertDialog privacyDialog() {
        AlertDialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if ("Privacy Policy".equals(shadowOf(d).getTitle())) found = (AlertDialog) d;
        }
        return found;
    }

    /**
     * Needs an exact match of the whole message, so "init YOUR_AD_ID" would not match "init".
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences(name, 0);
    }

    @Test
    public void startShowsHomeLayoutPrivacyPolicyAndReadsTextureLimit() {
        // Cleared first, so the later check for 1024 proves that launching wrote the value.
        BaseCaptureActivity.size = 0;
        HomeActivity home = launch().get();
        idle();

        assertNotNull(home.findViewById(R.id.bottomImage));
        AlertDialog dialog = privacyDialog();
        // The dialog's custom view is a ScrollView whose first child holds the policy text.
        TextView policy = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        assertTrue(policy.getText().toString().contains("camera"));
        assertEquals(1024, BaseCaptureActivity.size);
        assertTrue(logged("StartAppSDK", "init YOUR_AD_ID"));
        assertTrue(logged("StartAppAd", "showSplash"));
        assertTrue(logged("AppBrain", "init"));
    }

    @Test
    public void agreeStoresConsentForGoodAndExitAsksAgain() {
        HomeActivity home = launch().get();
        // The negative button exits: the activity finishes and no consent is stored.
        privacyDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertFalse(prefs("pref").getBoolean("agree_checked", false));

        // Clears the shown-dialog list so privacyDialog() only sees dialogs from the next launch.
        ShadowDialog.reset();
        launch();
        privacyDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs("pref").getBoolean("agree_checked", false));

        ShadowDialog.reset();
        launch();
        // By the third launch consent is stored, so no privacy dialog appears.
        assertNull(privacyDialog());
    }

    @Test
    public void consentPanelContinueStoresConsentAndHides() {
        HomeActivity home = launch().get();
        RelativeLayout root = new RelativeLayout(home);
        root.setId(View.generateViewId());
        home.setContentView(root);

        Welcome.init(home, root.getId());
        View panel = root.getChildAt(0);
        assertTrue(((TextView) panel.findViewById(R.id.text_welcome)).getText().toString().contains("Privacy Policy"));
        panel.findViewById(R.id.btn_continue).performClick();

        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(prefs("pref").getBoolean("agree_checked", false));
    }

    @Test
    public void ratePromptFollowsLaunchCountsAndTwelveHourGap() {
        HomeActivity home = launch().get();
        // A baseline, because start-up may already have shown dialogs; later counts are relative
        // to it.
        int shown = ShadowDialog.getShownDialogs().size();
        long now = System.currentTimeMillis() / 1000;

        // The test launch counted as the first, so this call is the second and shows the rate
        // prompt.
        CommonUtils.launchedApp(home); // launch 2
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Rate Photo Suit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The prompt was shown a moment ago, well inside twelve hours, so the count stays at shown
        // + 1.
        CommonUtils.launchedApp(home); // launch 3, an instant after launch 2
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // The stored time is in seconds, so this moves it back 46800 seconds, past the twelve-hour
        // gap. After launches four and five each add a prompt, the count reaches shown + 3.
        prefs("rating").edit().putLong("time", now - 13 * 60 * 60).commit();
        CommonUtils.launchedApp(home); // launch 4 would prompt anyway; 5 below needs the gap
        prefs("rating").edit().putLong("time", now - 13 * 60 * 60).commit();
        CommonUtils.launchedApp(home);
        assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), nextStarted().getData());
    }

    @Test
    public void rateFeedbackButtonOpensMail() {
        HomeActivity home = launch().get();
        AlertDialog dialog;
        // Resetting "lauchCount" to 1 makes each call a second launch, so every pass shows a
        // prompt. The loop ends once a variant with a visible negative button appears.
        do { // the prompt's wording is picked at random; two of four have a feedback button
            prefs("rating").edit().putInt("lauchCount", 1).commit();
            CommonUtils.launchedApp(home);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        } while (dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void cameraAsksPermissionThenOpensCapture() {
        HomeActivity home = launch().get();
        click(home, "Camera");
        // The activity asks with request code 12, and the result below must reuse that code.
        assertEquals(12, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity. It is taken here so
        // the next read returns the capture intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        home.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void galleryPickOpensCaptureWithTheImageAndCancelToasts() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = launch().get();
        click(home, "Gallery");
        Intent chooser = nextStarted();
        // The click starts a chooser, and the real GET_CONTENT request sits inside it under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri image = Uri.parse("content://media/external/images/1");
        // receiveResult matches the result to the request by the chooser intent, so the image URI
        // reaches onActivityResult as if the user had picked it.
        shadowOf(home).receiveResult(chooser, HomeActivity.RESULT_OK, new Intent().setData(image));
        Intent capture = nextStarted();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(image, capture.getData());

        // The same chooser is reused for a cancelled pick with no data, which should only raise a
        // toast.
        shadowOf(home).receiveResult(chooser, HomeActivity.RESULT_CANCELED, null);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderOpensGalleryDirect() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = launch().get();
        click(home, "Folder");
        Intent gallery = nextStarted();
        assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("direct", false));
    }

    @Test
    public void permissionDeniedForGoodSendsToSettings() {
        HomeActivity home = launch().get();
        // With this flag false and the camera not granted, the Camera click shows an explanation
        // dialog instead of a permission request.
        BaseHomeActivity.firstTimeAskingPermission(home, false);
        click(home, "Camera");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Requires Permission!!", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own details page through a package: URI.
        assertEquals("package:" + home.getPackageName(), settings.getData().toString());
    }

    @Test
    public void shareAppPrivacyAndFacebookOpenTheirPages() {
        HomeActivity home = launch().get();
        click(home, "Share");
        // Share also goes through a chooser, so the text is read from the wrapped intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Photo Suit"));

        click(home, "Privacy");
        assertEquals("https://privacy.example/home", nextStarted().getDataString());
        click(home, "Facebook");
        assertEquals("https://www.facebook.com/ExamplePhotoPage", nextStarted().getDataString());
    }

    @Test
    public void returningShowsAnAdMoreOurOpensStoreAndDestroyClearsFactory() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        // Clears the launch-time ad logs, so the check below only sees calls made when the
        // activity returns.
        ShadowLog.clear();
        click(home, "Camera");
        shadowOf(home).receiveResult(nextStarted(), HomeActivity.RESULT_OK, null);
        // Either ad path counts, because the test does not fix which one the activity uses.
        assertTrue(logged("StartAppAd", "showAd") || logged("AppBrain", "showInterstitial"));

        AppFactory.moreOur();
        assertEquals("market://search?q=pub:Example Apps", nextStarted().getDataString());

        controller.destroy();
        AppFactory.moreOur();
        // After destroy, moreOur() starts nothing, which shows the factory no longer holds the
        // activity.
        assertNull(nextStarted());
    }
}
