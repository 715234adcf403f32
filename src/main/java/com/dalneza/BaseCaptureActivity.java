/*
 * Runs a capture screen that shows either a live camera preview or a picked gallery image beneath
 * an overlay drawable that can be switched. It saves the composed screen as a PNG. Two enums drive
 * the UI: mMode, which is camera or gallery, and mState, which is capture or save. Button handlers
 * check these values and the two view switchers reflect them. A camera shot goes from autoFocus to
 * takePicture to onPictureTaken to onCaputreDone, which puts the rotated photo in a zoomable view;
 * a gallery pick goes from callGallery through onActivityResult to onGallery(Uri). Save and share
 * run getSavedPath on a SaveThread and get the path back on the UI thread, while subclasses supply
 * the static images array and onFolder.
 */
package com.dalneza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dalneza.utils.CameraPreview;
import com.dalneza.utils.CommonUtils;
import com.dalneza.utils.RealPathUtil;
import com.dalneza.views.ZoomRoateImageView;
import com.example.photosuit.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Main activity which provides image overlay option to make image more beautiful according to user specification
 */

public abstract class BaseCaptureActivity extends BaseActivity {

    public static int size = 2048;
    /**
     * Request code for the image picker; onActivityResult matches on it.
     */
    public final int GALLERY_PHOTO = 2;
    /**
     * Camera handed to the picture callback, kept apart from mCamera, which this class opens and
     * releases. A successful save restarts its preview, and several paths reset it to null.
     */
    private Camera camera;
    /**
     * Chooses which facing openCamera looks for, and whether a captured photo is mirrored.
     */
    private boolean isFront = false;
    private CameraPreview mCameraPreview;
    private FrameLayout mMainPreview;
    private ImageView mImageOverlay;
    /**
     * Index into images of the overlay shown; onLeft and onRight keep it between 0 and
     * images.length - 1.
     */
    private int cIndex = 0;
    private ViewSwitcher mViewSwitcherState, mViewSwitcherMode;
    /**
     * Camera opened by openCamera. It is null when no camera opened or after releaseCamera.
     */
    private Camera mCamera;
    private MODE mMode = MODE.CAMERA;
    private STATE mState = STATE.CAPTURE;
    private ZoomRoateImageView mImageHolder;
    /**
     * Display size read in onCreate. It is used to scale captured photos and to limit the size of
     * gallery images.
     */
    private int height;
    private int width;
    /**
     * The save in progress; while it is alive, further save or share requests are dropped.
     */
    private SaveThread mThread;

    /**
     * {@link Camera.AutoFocusCallback} to handle auto focus on camera
     */
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        // Takes the picture whatever success says. It also re-enables the capture button disabled
        // in onCapture, even when mCamera was released in the meantime.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            if (mCamera != null) {
                mCamera.cancelAutoFocus();
                mCamera.takePicture(null, null,
                        cameraPictureCallbackJpeg);
            }
            findViewById(R.id.button_capture).setEnabled(true);
        }
    };

    /**
     * {@link Camera.PictureCallback} will handle image capture using available camera
     */
    Camera.PictureCallback cameraPictureCallbackJpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            BaseCaptureActivity.this.camera = camera;
            if (camera != null) {
                camera.stopPreview();
            }
            // The state is set to save before the photo is processed.
            mState = STATE.SAVE;

            onCaputreDone(data);
            // The folder button stays disabled while in save state, and is re-enabled after a save
            // or on return to camera capture.
            findViewById(R.id.btnFolder).setEnabled(false);
            mViewSwitcherState.setDisplayedChild(1);

        }

    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        CommonUtils.checkStorageState(this);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_suit);

        // Portrait is fixed; onCaputreDone turns captured frames by 90 degrees and swaps width and
        // height to fit it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        height = dm.heightPixels;
        width = dm.widthPixels;

        mMainPreview = findViewById(R.id.main_preview);
        mViewSwitcherMode = findViewById(R.id.viewSwitcherMode);
        mViewSwitcherState = findViewById(R.id.viewSwitcherState);

        mImageOverlay = findViewById(R.id.view);
        // Subclasses must fill images with at least one entry, or this index throws.
        mImageOverlay.setImageResource(images[0]);
        mState = STATE.CAPTURE;
        // Launching with a data Uri opens straight in gallery mode instead of the camera.
        if (getIntent().getData() != null) {
            onGallery(getIntent().getData());
        } else {
            mMode = MODE.CAMERA;
            mViewSwitcherState.setDisplayedChild(0);
            mViewSwitcherMode.setDisplayedChild(0);

        }
    }

    @Override
    public void onBackPressed() {

        // In save state, back returns a gallery image to adjustment, or reopens the camera preview
        // in camera mode. In capture state, gallery mode switches to the camera, and only camera
        // capture leaves the activity.
        if (mState == STATE.SAVE) {

            if (mMode == MODE.GALLERY) {
                if (mImageHolder != null) {
                    mImageHolder.setEnabled(true);
                }
                mState = STATE.CAPTURE;
                mViewSwitcherState.setDisplayedChild(0);
            } else {
                mState = STATE.CAPTURE;
                onCamera(null);
            }

        } else {
            if (mMode == MODE.GALLERY) {
                mMode = MODE.CAMERA;
                // Mode and state are set first because onCamera(null) acts only in capture state
                // and camera mode.
                mState = STATE.CAPTURE;
                onCamera(null);
            } else {
                super.onBackPressed();
            }
        }

    }

    public void onBack(View view) {

        onBackPressed();

    }

    public void onRate(View view) {

        rate();

    }

    /**
     * Function is called when user press next button. It will change png to next on view
     */
    public void onRight(View view) {

        // Wraps forward; with 23 images, index 22 becomes 23, and then 0.
        cIndex++;
        cIndex = cIndex % images.length;

        mImageOverlay.setImageResource(images[cIndex]);

    }

    /**
     * Function is called when user press previous button. It will change png to previous on view
     */
    public void onLeft(View view) {

        cIndex--;
        // Wraps backward: 0 becomes -1, which is replaced with the last index; otherwise the
        // modulo leaves the value unchanged.
        if (cIndex < 0) {
            cIndex = images.length - 1;
        } else {
            cIndex = cIndex % images.length;
        }

        mImageOverlay.setImageResource(images[cIndex]);

    }

    /**
     * Function is called when user press swap button, it will switch between front and back camera.
     */
    public void onSwap(View view) {

        // Runs in capture state or in camera mode. The current camera is released before
        // openCamera tries the other facing.
        if (mState == STATE.CAPTURE || mMode == MODE.CAMERA) {

            releaseCamera();

            isFront = !isFront;

            mCamera = openCamera();

            if (mCamera != null) {

                // The old preview is removed so the frame never holds two previews.
                if (mCameraPreview != null) {
                    mMainPreview.removeView(mCameraPreview);
                }

                mCameraPreview = new CameraPreview(BaseCaptureActivity.this,
                        mCamera);

                mMainPreview.addView(mCameraPreview);
            }
        }

    }

    /**
     * Function will handle click on camera icon to capture picture from the camera. If camera is available.
     */
    public void onCapture(View view) {

        if (mState == STATE.CAPTURE || mMode == MODE.CAMERA) {
            if (mCamera != null) {

                // The button stays disabled until onAutoFocus re-enables it, so a second tap
                // cannot start another focus and capture.
                view.setEnabled(false);
                mCamera.autoFocus(autoFocusCB);
            }
        }
    }

    /**
     * Function will handle click on gallery icon  to select picture from the gallery.
     */
    public void onGallery(View view) {

        if (mState == STATE.CAPTURE || mMode == MODE.CAMERA) {

            if (mCamera != null) {
                // The preview is stopped while the picker is open.
                mCamera.stopPreview();
            }
            callGallery();
        }
    }

    public abstract void onFolder(View view);

    /**
     * Function will handle click on camera icon to open the camera preview.
     */
    public void onCamera(View view) {

        if (mState != STATE.CAPTURE) {
            return;
        }
        // A button tap always forces camera mode. A null view, from onResume or onBackPressed,
        // acts only when the mode is already camera.
        if (view != null || mMode == MODE.CAMERA) {

            releaseCamera();

            mCamera = openCamera();

            // Removes every child, including a gallery image view. If no camera opens, the frame
            // stays empty and the switchers keep their current child.
            mMainPreview.removeAllViews();
            if (mCamera != null) {

                mState = STATE.CAPTURE;
                mMode = MODE.CAMERA;
                findViewById(R.id.btnFolder).setEnabled(true);
                mViewSwitcherState.setDisplayedChild(0);
                mViewSwitcherMode.setDisplayedChild(0);
                mCameraPreview = new CameraPreview(BaseCaptureActivity.this,
                        mCamera);
                mMainPreview.addView(mCameraPreview);

            }
        }
    }

    /**
     * Locks the selected gallery image and switches to the save state.
     */
    public void onDone(View view) {

        // Locks the image view against further zoom and rotate gestures while in save state; it
        // does nothing if no image has been loaded.
        if (mState == STATE.CAPTURE || mMode == MODE.GALLERY) {

            if (mImageHolder != null) {

                mImageHolder.setEnabled(false);
                mState = STATE.SAVE;
                mViewSwitcherState.setDisplayedChild(1);
            }
        }

    }

    /**
     * Function will handle retake by selecting another picture from the gallery.
     */
    public void onRetake(View view) {

        // Returns only when the state is not capture and the mode is not gallery.
        if (mState != STATE.CAPTURE && mMode != MODE.GALLERY) {
            return;
        }
        callGallery();
    }

    /**
     * Function will handle click on save to save the final image of Camera Preview and image overlay
     */
    public void onSave(View view) {
        if (mState != STATE.SAVE) return;


        onSave(new ISaveListener() {
            @Override
            public void onSaveDone(String path) {
                if (path != null) {

                    Toast.makeText(BaseCaptureActivity.this, "File Saved to " + path, Toast.LENGTH_SHORT).show();

                    // Restarts the preview of the camera held from the picture callback, if any,
                    // then drops it.
                    if (camera != null) {
                        camera.startPreview();
                    }
                    camera = null;

                    if (mImageHolder != null) {
                        mImageHolder.setEnabled(true);
                    }
                    findViewById(R.id.btnFolder).setEnabled(true);

                    mViewSwitcherState.setDisplayedChild(0);

                    mState = STATE.CAPTURE;
                    CommonUtils.shouldShowRateDialog(BaseCaptureActivity.this);
                }

            }
        });
    }

    private void onSave(final ISaveListener save) {

        // Only one save runs at a time; a tap while one is running is ignored.
        if (mThread != null && mThread.isAlive()) {
            return;
        }

        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage("Saving image, Please wait ...");
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        runOnUiThread(new Runnable() {
            public void run() {
                mDialog.show();
            }
        });

        // The thread keeps the dialog so that both it and onDestroy can dismiss it.
        mThread = new SaveThread(save, mDialog);
        mThread.start();

    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and interrupts a running save. Any exception is swallowed so that
        // super.onDestroy still runs.
        try {
            if (mThread != null && mThread.isAlive()) {
                if (mThread.dialog != null) {
                    mThread.dialog.dismiss();
                }
                mThread.interrupt();
            }
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    public String getSavedPath() {
        // Runs on SaveThread. It saves main_frame's drawing cache, so the file holds what is on
        // screen, overlay included. The cache is built, copied and released on the UI thread.
        if (mState != STATE.SAVE) return null;
        // The save thread blocks in get() until the UI thread has run call(). An exception there,
        // or an interrupt from onDestroy, makes get throw, and the method then returns null.
        final View v1 = findViewById(R.id.main_frame);
        FutureTask<Bitmap> copy = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            public Bitmap call() {
                v1.setDrawingCacheEnabled(true);
                // The old cache is destroyed before rebuilding, so the bitmap shows the current
                // screen.
                v1.destroyDrawingCache();
                v1.buildDrawingCache();
                Bitmap bitmap = v1.getDrawingCache();

                // A mutable ARGB_8888 copy is made before the cache bitmap is recycled, because a
                // recycled bitmap can no longer be used.
                Bitmap bmOverlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
                v1.setDrawingCacheEnabled(false);
                return bmOverlay;
            }
        });
        runOnUiThread(copy);
        Bitmap bmOverlay;
        try {
            bmOverlay = copy.get();
        } catch (Exception e) {
            return null;
        }


        // May be null when the folder cannot be created; in that case nothing is written and null
        // is returned.
        File pictureFile = getOutputMediaFile();

        // A failed write gives null, as when no file could be chosen.
        if (pictureFile != null) {
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                Log.d("In Saving File", e + "");
                pictureFile = null;
            } catch (IOException e) {
                Log.d("In Saving File", e + "");
                pictureFile = null;
            }
        }

        // The copy is recycled whether or not the write succeeded.
        bmOverlay.recycle();

        return pictureFile == null ? null : pictureFile.getAbsolutePath();
    }

    /**
     * Share buttons
     */
    public void onShare(View view) {
        if (mState != STATE.SAVE) return;

        // Uses the same background save as onSave and shares the file only when a path comes back.
        onSave(new ISaveListener() {
            @Override
            public void onSaveDone(String path) {
                if (path != null) {

                    Toast.makeText(BaseCaptureActivity.this, "File saved and ready to share using", Toast.LENGTH_SHORT).show();
                    CommonUtils.onSharePicture(BaseCaptureActivity.this,
                            path);

                }

            }
        });

    }

    private void onCaputreDone(byte[] data) {
        // With null data this returns at once, and the state set by the callback is left as save.
        if (data == null) {
            return;
        }

        releaseCamera();

        camera = null;
        mState = STATE.SAVE;

        if (mCameraPreview != null) {
            mMainPreview.removeView(mCameraPreview);
        }
        mCameraPreview = null;
        mMainPreview.removeAllViews();
        mImageHolder = new ZoomRoateImageView(this);

        try {
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The photo is scaled to height by width before the 90-degree turn, so it ends up
            // width by height; e.g. a 1080x1920 display gives 1920x1080, turned to 1080x1920.
            Bitmap mBitmap = Bitmap.createScaledBitmap(image, height, width,
                    false);
            Matrix matrix = new Matrix();

            //for front pics if condition
            if (isFront) {

                // Row-major matrix that negates x, which mirrors front-camera shots horizontally
                // before the rotation.
                float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
                Matrix matrixMirrorY = new Matrix();
                matrixMirrorY.setValues(mirrorY);
                matrix.postConcat(matrixMirrorY);
            }

            matrix.postRotate(90);

            Bitmap mFinalBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                    mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

            mImageHolder.setImageBitmap(mFinalBitmap);

        } catch (Exception e) {

            // On any decode or transform failure, a toast is shown and the new view is not added,
            // so the frame stays empty.
            Toast.makeText(this, "Error occured please restart app", Toast.LENGTH_SHORT).show();
            return;

        }
        mMainPreview.addView(mImageHolder);
    }

    /**
     * Release camera
     */
    private void releaseCamera() {

        if (mCamera != null) {
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
        if (camera != null) {
            camera = null;
        }
        // Returns to capture state only in camera mode; a gallery image in save state keeps its
        // state.
        if (mState == STATE.SAVE && mMode == MODE.CAMERA) {
            mState = STATE.CAPTURE;
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        onCamera(null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on pause so that other apps can open it; onResume reopens it.
        releaseCamera();
    }

    public void callGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                GALLERY_PHOTO);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 resets to the camera capture controls.
        if (requestCode == 200) {
            mState = STATE.CAPTURE;
            camera = null;
            mViewSwitcherState.setDisplayedChild(0);
            findViewById(R.id.btnFolder).setEnabled(true);
            return;
        } else if (requestCode == GALLERY_PHOTO) {

            if (resultCode == RESULT_OK) {
                // Only a successful pick that carries a Uri loads an image.
                if (data != null && data.getData() != null) {
                    onGallery(data.getData());
                }

            } else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(getApplicationContext(), "Canceled",
                        Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "Oops!! Failed to pick Image",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            // Any other request code, such as 210 from CaptureActivity.onFolder, calls showAds.
            showAds();
        }
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile() {

        // The folder, named by the folder_name string, is created under the storage directory from
        // CommonUtils.
        File mediaStorageDir = new File(CommonUtils.getExternalStorageDirectory(getApplicationContext()), getResources().getString(R.string.folder_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;

        // The name has a timestamp to the second, so two saves in the same second share a name,
        // and the second write replaces the first.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".png");

        return mediaFile;
    }

    public void onGallery(Uri uri) {
        // Leaves camera mode completely: the camera is released, the preview is dropped, and the
        // mode switcher shows its gallery child.
        releaseCamera();
        camera = null;
        mMode = MODE.GALLERY;
        if (mCameraPreview != null) {
            mMainPreview.removeView(mCameraPreview);
        }
        mCameraPreview = null;
        mMainPreview.removeAllViews();
        mViewSwitcherMode.setDisplayedChild(1);

        mImageHolder = new ZoomRoateImageView(this);
        try {
            Bitmap bitmap = RealPathUtil.getinstance().loadScreenSizeImage(getApplicationContext(), uri);

            // Images may be up to 1.2 times the screen, e.g. 1296x2304 on a 1080x1920 display.
            int maxW = (int) (width * 1.2f);
            int maxH = (int) (height * 1.2f);
            if (size > maxH) {
                size = maxH;
            }


            // Images that fit within both limits are shown as decoded.
            if (bitmap.getWidth() <= maxW && bitmap.getHeight() <= maxH) {
                mImageHolder.setImageBitmap(bitmap);
            } else {

                // Scales by height; e.g. a 3000x4000 image with maxH 2304 gives a ratio of about
                // 1.736 and a target of 1728x2304.
                float changePercent = bitmap.getHeight() / (maxH * 1.0f);
                int newWidth = (int) (bitmap.getWidth() / changePercent);
                int newHeight = (int) (bitmap.getHeight() / changePercent);

                Log.e("sizes" + bitmap.getWidth() + "," + bitmap.getHeight(), changePercent + " /" + newWidth + "/" + newHeight);
                bitmap.recycle();
                // Picasso reloads from the Uri at the target size and fills the view
                // asynchronously.
                Picasso.with(this)
                        .load(uri)
                        .centerCrop()
                        .resize(newWidth, newHeight)
                        .into(mImageHolder);

            }
        } catch (Exception e) {
            // If loading throws, Picasso fits the image to the view's own size instead.
            Picasso.with(this)
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .into(mImageHolder);

            e.printStackTrace();
        }
        // The view is added at once, even while Picasso may still be loading into it.
        mMainPreview.addView(mImageHolder);
    }

    /**
     * @return nullable object
     */
    private Camera openCamera() {

        Camera camera = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        // Opens the first camera facing the side given by isFront. Returns null when none opens.
        for (int i = 0; i < count && camera == null; i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && isFront) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !isFront) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }


        // Swap is enabled only when more than one camera is reported.
        findViewById(R.id.btnSwap).setEnabled(count > 1);
        return camera;

    }

    private enum MODE {
        CAMERA, GALLERY
    }

    private interface ISaveListener {

        public void onSaveDone(String path);

    }

    /**
     * Runs getSavedPath off the UI thread, then dismisses the dialog and calls the listener on the
     * UI thread; a failed save passes null.
     */
    private class SaveThread extends Thread {

        private final ISaveListener saveListener;
        private ProgressDialog dialog;

        SaveThread(ISaveListener save, ProgressDialog mDialog) {
            saveListener = save;
            dialog = mDialog;
        }

        public void run() {

            final String path = getSavedPath();
            runOnUiThread(new Runnable() {
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Cleared after dismissal, so onDestroy does not dismiss it a second time.
                    dialog = null;
                    saveListener.onSaveDone(path);

                }
            });

        }

    }

    private enum STATE {
        CAPTURE, SAVE
    }

    /**
     * Static and shared by all instances; subclasses assign it in a static initializer.
     */
    protected static int[] images = new int[]{};
}
