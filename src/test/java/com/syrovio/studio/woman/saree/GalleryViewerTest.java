/*
 * Robolectric tests of GalleryViewActivity and PhotoViewerActivity over photos written straight
 * into the PhotoSuit pictures folder. openGallery waits for the loading switcher, openViewerAt
 * clicks a grid cell and starts the viewer from the intent the gallery sent, and shownPhoto finds
 * the page on screen. Touch events come from TestSupport.touch, and tap idles past the double-tap
 * timeout so that single taps count.
 */
package com.syrovio.studio.woman.saree;

import static com.dalneza.TestSupport.click;
import static com.dalneza.TestSupport.pointerDown;
import static com.dalneza.TestSupport.pointerUp;
import static com.dalneza.TestSupport.touch;
import static com.dalneza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalneza.TestSupport;
import com.dalneza.views.ExtendedViewPager;
import com.dalneza.views.TouchImageView;
import com.example.photosuit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // CaptureActivityTest's save test also reads its saved files from this folder.
        folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PhotoSuit");
    }

    private void savePhotos(int count) throws Exception {
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            // Named IMG_0.jpg, IMG_1.jpg and so on, though the bytes are PNG.
            try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_" + i + ".jpg"))) {
                Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private GalleryViewActivity openGallery(Intent intent) throws Exception {
        GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();
        ViewSwitcher progress = gallery.findViewById(R.id.progressCenter);
        // Waits, running the looper, until the switcher shows its second child.
        waitFor(() -> progress.getDisplayedChild() == 1);
        return gallery;
    }

    private GalleryViewActivity openGallery() throws Exception {
        return openGallery(new Intent(app, GalleryViewActivity.class));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void gridShowsSavedPhotosOrTheEmptyView() throws Exception {
        // With no photos, the progress switcher stays visible.
        assertEquals(View.VISIBLE, openGallery().findViewById(R.id.progressCenter).getVisibility());

        savePhotos(3);
        GridView grid = openGallery().findViewById(R.id.gridVphoto);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Waits until all three cells are laid out and the last one has its thumbnail.
        waitFor(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null);
    }

    @Test
    public void longPressViewsDeletesAndShares() throws Exception {
        savePhotos(2);
        GalleryViewActivity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.gridVphoto);

        // The listener is called directly, at position 0, with no view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[View, Delete, Share]", Arrays.toString(shadowOf(options).getItems()));
        // Item 0 starts the viewer with the tapped index and the list of image paths.
        shadowOf(options).clickOnItem(0);
        Intent view = nextStarted();
        assertEquals(0, view.getIntExtra("index", -1));
        File first = new File(view.getStringArrayListExtra("images").get(0));

        // The same dialog's Share item sends the first photo as the stream.
        shadowOf(options).clickOnItem(2);
        Uri stream = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(first.getName()));

        // Delete removes the file, and the adapter drops to one photo.
        shadowOf(options).clickOnItem(1);
        assertFalse(first.exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void newStartsCaptureOnlyWhenOpenedFromHome() throws Exception {
        GalleryViewActivity fromCapture = openGallery();
        click(fromCapture, "New");
        assertTrue(fromCapture.isFinishing());
        // Opened without the extra, New only finishes and starts nothing.
        assertNull(nextStarted());

        // The direct extra marks a gallery opened from home, and New then starts CaptureActivity.
        GalleryViewActivity fromHome = openGallery(new Intent(app, GalleryViewActivity.class).putExtra("direct", true));
        click(fromHome, "New");
        assertTrue(fromHome.isFinishing());
        assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private PhotoViewerActivity openViewerAt(int position) throws Exception {
        GalleryViewActivity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.gridVphoto);
        // A click with no view is enough for the grid to send the viewer intent.
        grid.performItemClick(null, position, position);
        Intent view = nextStarted();
        assertEquals(PhotoViewerActivity.class.getName(), view.getComponent().getClassName());
        // The viewer is built from the gallery's intent, so it gets the same extras.
        return Robolectric.buildActivity(PhotoViewerActivity.class, view).setup().get();
    }

    @Test
    public void viewerCountsWrapsSharesAndCloses() throws Exception {
        savePhotos(3);
        PhotoViewerActivity viewer = openViewerAt(1);
        TextView count = viewer.findViewById(R.id.textCount);
        // Opened at index 1 of 3, shown counting from 1.
        assertEquals("2/3", count.getText().toString());
        // Two nexts from 2/3 reach 3/3 and then wrap to 1/3; prev from 1/3 wraps to 3/3.
        viewer.findViewById(R.id.imgNext).performClick();
        viewer.findViewById(R.id.imgNext).performClick();
        assertEquals("1/3", count.getText().toString());
        viewer.findViewById(R.id.imgPrev).performClick();
        assertEquals("3/3", count.getText().toString());

        tap(shownPhoto(viewer)); // the bars hid on opening

        // click only finds shown views, which is why the tap above has to bring the bars back
        // first.
        click(viewer, "Share");
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        click(viewer, "Back");
        assertTrue(viewer.isFinishing());
    }

    private static TouchImageView shownPhoto(PhotoViewerActivity viewer) throws Exception {
        ExtendedViewPager pager = viewer.findViewById(R.id.pager);
        // Pages are added after layout, so the helper waits for the first child.
        waitFor(() -> pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children too; the shown one starts where the
            // pager has scrolled to.
            if (page.getLeft() == pager.getScrollX()) {
                TouchImageView photo = page.findViewById(R.id.imgZoomView);
                // Waits for the drawable and a nonzero width, which fit needs before it sets the
                // matrix.
                waitFor(() -> photo.getDrawable() != null && photo.getWidth() > 0);
                return photo;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A single tap: it counts once the double-tap time has passed. */
    private static void tap(View view) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        // Idling out the double-tap timeout lets GestureDetector confirm the tap as a single one,
        // since no second tap came.
        idle(ViewConfiguration.getDoubleTapTimeout());
    }

    @Test
    public void barsHideByThemselvesAndSingleTapTogglesThem() throws Exception {
        savePhotos(2);
        PhotoViewerActivity viewer = openViewerAt(0);
        View top = viewer.findViewById(R.id.relFullViewTop);
        ViewSwitcher bottom = viewer.findViewById(R.id.linFullViewBottom);
        TouchImageView photo = shownPhoto(viewer);
        tap(photo);
        // One tap shows the top bar and the bottom switcher's first child; the next tap hides
        // both.
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(0, bottom.getDisplayedChild());
        tap(photo);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(1, bottom.getDisplayedChild());

        tap(photo);
        // Counted from the end of the tap's idle, the bars are still up at 2900 ms and gone by
        // 3000 ms.
        idle(2900);
        assertEquals(View.VISIBLE, top.getVisibility());
        idle(100);
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void pinchZoomsThenADragPansThePhotoInsteadOfTurningThePage() throws Exception {
        savePhotos(2);
        PhotoViewerActivity viewer = openViewerAt(0);
        ExtendedViewPager pager = viewer.findViewById(R.id.pager);
        TouchImageView photo = shownPhoto(viewer);
        int y = photo.getHeight() / 2;
        // Before any zoom, the pager takes a 60 px drag to the left, on either the down or the
        // move.
        assertTrue(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, y))
                || pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y)));

        // Two fingers 200 px apart spread to 300 and then 400 px, so the scale detector zooms the
        // photo in.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, y));
        photo.dispatchTouchEvent(touch(pointerDown(1), 60, y, 260, y));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, y, 310, y));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -40, y, 360, y));
        assertTrue(photo.isZoomed());
        float[] zoomed = new float[9];
        photo.getImageMatrix().getValues(zoomed);

        // Lifting finger 1 makes TouchImageView pan from the remaining finger at -40, so the move
        // to -10 shifts the photo 30 px.
        photo.dispatchTouchEvent(touch(pointerUp(1), -40, y, 360, y));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -10, y));
        float[] panned = new float[9];
        photo.getImageMatrix().getValues(panned);
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01);

        // Zoomed, the TouchImageView reports that it can scroll, so ExtendedViewPager leaves the
        // drag to it.
        assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, y)));
        assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y)));
    }
}
