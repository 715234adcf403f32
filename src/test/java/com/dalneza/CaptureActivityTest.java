/*
 * Robolectric tests of CaptureActivity, driven through its buttons by their shown text: camera
 * choice and preview, overlay browsing, capture and the turning of its JPEG, gallery picks, the
 * Done and Back states, fitting gestures on ZoomRoateImageView, saving, sharing, rating and the
 * no-storage dialog. Each test starts from setUp's two cameras and mounted storage. It then reads
 * results from the views, the camera's shadow, toasts, started intents and, through reflection,
 * the activity's private fields.
 */
package com.dalneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalneza.TestSupport.click;
import static com.dalneza.TestSupport.pointerDown;
import static com.dalneza.TestSupport.touch;
import static com.dalneza.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.dalneza.utils.CameraPreview;
import com.dalneza.views.ZoomRoateImageView;
import com.example.photosuit.R;
import com.syrovio.studio.woman.saree.CaptureActivity;
import com.syrovio.studio.woman.saree.GalleryViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Native graphics: pictures decode as a device decodes them, and an empty one not at all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this, an AppFactory or a FileProvider root left by an earlier test would carry
        // over into this one.
        TestSupport.resetStatics();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Id 0 faces back and id 1 faces front; tests that need other cameras clear these and add
        // their own.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private CaptureActivity start(Uri image) {
        // A null Uri starts in camera mode; a picture's Uri starts with that picture placed under
        // the overlay.
        return Robolectric.buildActivity(CaptureActivity.class, new Intent(app, CaptureActivity.class).setData(image)).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A PNG, its left half red and its right half blue. */
    private Uri image(int width, int height) throws Exception {
        // Named by width, so the two pictures one test writes do not overwrite each other.
        File file = new File(app.getCacheDir(), "picked_" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            halves(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the left half makes drawColor paint only there, leaving the right half blue.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    private static boolean isRed(int color) {
        // Thresholds rather than exact colours, since JPEG compression shifts pure red and blue a
        // little.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    private static View child(CaptureActivity a) {
        // The first child of main_preview is whatever the mode shows: a CameraPreview, a
        // ZoomRoateImageView or an ImageView.
        return ((FrameLayout) a.findViewById(R.id.main_preview)).getChildAt(0);
    }

    private static int displayed(CaptureActivity a, int id) {
        return ((ViewSwitcher) a.findViewById(id)).getDisplayedChild();
    }

    @Test
    public void previewOpensBackCameraAndSwapsToFront() {
        CaptureActivity a = start(null);
        CameraPreview preview = (CameraPreview) child(a);
        Camera back = ReflectionHelpers.getField(a, "mCamera");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The surface callbacks are called by hand here, so the preview starts and stops on these
        // calls.
        preview.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(back).isPreviewing());
        assertEquals(90, shadowOf(back).getDisplayOrientation());
        preview.surfaceDestroyed(preview.getHolder());
        assertFalse(shadowOf(back).isPreviewing());
        assertTrue(a.findViewById(R.id.btnSwap).isEnabled());

        click(a, "Swap");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // After the swap, the back camera is released and a new preview holds the front one.
        assertTrue(shadowOf(back).isReleased());
        assertTrue(child(a) instanceof CameraPreview);

        // With only one back camera there is nothing to swap to.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertFalse(start(null).findViewById(R.id.btnSwap).isEnabled());

        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        start(null);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // the first back camera, and only it
    }

    @Test
    public void overlayBrowseWrapsBothWays() {
        CaptureActivity a = start(null);
        ImageView overlay = a.findViewById(R.id.view);
        // From the first overlay, < wraps to the last one and > wraps back to the first.
        click(a, "<");
        assertEquals(R.drawable.psuit23, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        click(a, ">");
        assertEquals(R.drawable.psuit1, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        click(a, ">");
        assertEquals(R.drawable.psuit2, shadowOf(overlay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void captureTurnsTheJpegAndMirrorsTheFrontOne() {
        CaptureActivity a = start(null);
        View button = a.findViewById(R.id.button_capture);
        Camera camera = ReflectionHelpers.getField(a, "mCamera");
        click(a, "Capture");
        // The button stays disabled from the click until the picture has been handled.
        assertFalse(button.isEnabled());
        shadowOf(camera).invokeAutoFocusCallback(true, camera); // the shadow's picture is empty
        // Runs work posted to the main thread before the button and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        assertEquals("Error occured please restart app", ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // 60 by 40 pixels with the left half red; quality 95 keeps the colours within isRed's
        // thresholds.
        halves(60, 40).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        a.onBackPressed();
        ((BaseCaptureActivity) a).cameraPictureCallbackJpeg.onPictureTaken(jpeg.toByteArray(), null);
        // The callback's result is placed under the overlay, scaled to the screen's exact width
        // and height.
        Bitmap back = ((BitmapDrawable) ((ZoomRoateImageView) child(a)).getDrawable()).getBitmap();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals(width, back.getWidth());
        assertEquals(height, back.getHeight());
        // turned 90 degrees clockwise: the picture's left half is on top
        assertTrue(isRed(back.getPixel(width / 2, 5)));
        // Capture moves the state switcher to its second child and disables the folder button.
        assertEquals(1, displayed(a, R.id.viewSwitcherState));
        assertFalse(a.findViewById(R.id.btnFolder).isEnabled());

        click(a, "Back");
        // Back returns to the camera, and the swap opens the front one, whose picture is mirrored,
        // so the red half no longer lands on top.
        click(a, "Swap");
        ((BaseCaptureActivity) a).cameraPictureCallbackJpeg.onPictureTaken(jpeg.toByteArray(), null);
        Bitmap front = ((BitmapDrawable) ((ZoomRoateImageView) child(a)).getDrawable()).getBitmap();
        assertFalse(isRed(front.getPixel(width / 2, 5)));
    }

    @Test
    public void galleryModeLoadsPickedImagesAndCancelToasts() throws Exception {
        CaptureActivity a = start(null);
        click(a, "Gallery");
        Intent chooser = nextStarted();
        // The chooser carries the GET_CONTENT request inside EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A canceled pick only shows a toast.
        shadowOf(a).receiveResult(chooser, CaptureActivity.RESULT_CANCELED, null);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());

        // twice the screen's size: sampled down to the screen's
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // For a 2w by 2h picture, halving once gives exactly w by h, which still meets the screen,
        // while halving again falls short, so the sample size stops at 2.
        shadowOf(a).receiveResult(chooser, CaptureActivity.RESULT_OK, new Intent().setData(image(2 * width, 2 * height)));
        assertEquals(1, displayed(a, R.id.viewSwitcherMode));
        assertEquals(width, ((ZoomRoateImageView) child(a)).getDrawable().getIntrinsicWidth());

        // larger than the screen after sampling: Picasso loads it, scaled to 1.2 times the screen's height
        click(a, "Retake");
        shadowOf(a).receiveResult(nextStarted(), CaptureActivity.RESULT_OK, new Intent().setData(image(800, 1600)));
        ImageView holder = (ImageView) child(a);
        // The load finishes outside the test's call, so the main looper runs until a drawable
        // appears.
        waitFor(() -> holder.getDrawable() != null);
        // The cast truncates the height to whole pixels.
        int maxHeight = (int) (app.getResources().getDisplayMetrics().heightPixels * 1.2f);
        assertEquals(maxHeight, holder.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void doneLocksRetakePicksAndBackStepsOut() throws Exception {
        // Starting with a picture skips the camera.
        CaptureActivity a = start(image(100, 80));
        ZoomRoateImageView holder = (ZoomRoateImageView) child(a);
        click(a, "Done");
        // Done disables the holder, so the fitted photo can no longer move.
        assertFalse(holder.isEnabled());
        assertEquals(1, displayed(a, R.id.viewSwitcherState));

        // Back first undoes Done and re-enables the holder before it steps any further.
        a.onBackPressed();
        assertTrue(holder.isEnabled());
        assertEquals(0, displayed(a, R.id.viewSwitcherState));
        click(a, "Retake");
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        // Back in gallery mode returns to the camera preview; only the next back press finishes
        // the activity.
        click(a, "Back");
        assertEquals(0, displayed(a, R.id.viewSwitcherMode));
        assertTrue(child(a) instanceof CameraPreview);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fittingMovesZoomsAndTurnsThePhotoUntilLocked() throws Exception {
        ZoomRoateImageView holder = (ZoomRoateImageView) child(start(image(100, 80)));
        // A drag from (100,100) to (110,120) posts a translation of 10 and 20 px, which the
        // asserts read back as the matrix's whole translation.
        holder.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        holder.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 120));
        float[] values = new float[9];
        holder.getImageMatrix().getValues(values);
        assertEquals(10, values[Matrix.MTRANS_X], 0.01);
        assertEquals(20, values[Matrix.MTRANS_Y], 0.01);

        // a second finger 100 px to the right, then moved to 200 px below the first
        holder.dispatchTouchEvent(touch(pointerDown(1), 110, 120, 210, 120));
        // The distance goes from 100 to 200 px and the angle from 0 to 90 degrees, so the vector
        // (1,0) maps to (0,2); mapVectors ignores translation, so only scale and rotation show.
        holder.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 120, 110, 320));
        float[] unit = {1, 0};
        holder.getImageMatrix().mapVectors(unit);
        assertEquals(0, unit[0], 0.01);
        assertEquals(2, unit[1], 0.01);

        Matrix fitted = new Matrix(holder.getImageMatrix());
        // A disabled holder refuses touches, so the matrix must stay equal to the fitted one.
        holder.setEnabled(false);
        holder.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        holder.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150));
        assertEquals(fitted, holder.getImageMatrix());
    }

    @Test
    public void saveWritesTheFrameAndShareHandsItOn() throws Exception {
        CaptureActivity a = start(image(100, 80));
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PhotoSuit");
        assertTrue(folder.createNewFile()); // a file where the folder goes: the write fails
        click(a, "Done");
        click(a, "Save");
        // Saving runs on the mThread thread; once that thread ends, idle runs whatever it posted
        // to the main thread.
        waitFor(() -> !ReflectionHelpers.<Thread>getField(a, "mThread").isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        // A failed write shows no toast and leaves the state switcher on its second child.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, displayed(a, R.id.viewSwitcherState));

        assertTrue(folder.delete());
        click(a, "Save");
        // A successful save toasts the saved file's path, which the next lines read back.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith("File Saved to "));
        File saved = new File(toast.substring("File Saved to ".length()));
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.length() > 0);
        // Success also returns the state switcher to its first child.
        assertEquals(0, displayed(a, R.id.viewSwitcherState));

        click(a, "Done");
        click(a, "Share");
        // The share chooser appears only after the looper has run, so the test waits for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The image goes out as a content Uri through the FileProvider authority shown.
        assertEquals("com.syrovio.studio.woman.saree.fileprovider", stream.getAuthority());
    }

    @Test
    public void rateOpensStoreAndFolderReturnShowsAnAd() {
        CaptureActivity a = start(null);
        click(a, "Rate");
        // Rate opens the store page for this package.
        assertEquals("market://details?id=" + a.getPackageName(), nextStarted().getDataString());

        // Cleared so that only log lines from the gallery's return are searched.
        ShadowLog.clear();
        click(a, "Folder");
        Intent gallery = nextStarted();
        assertEquals(GalleryViewActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(a).receiveResult(gallery, CaptureActivity.RESULT_OK, null);
        // Either log line counts as an ad being shown.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                l -> l.msg.equals("showAd") || l.msg.equals("showInterstitial")));
    }

    @Test
    public void noStorageShowsDialogWhoseOkCloses() {
        // Set before start, so the check at creation sees no storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        CaptureActivity a = start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No storage availabe!!", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
