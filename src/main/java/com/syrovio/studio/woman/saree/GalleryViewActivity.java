/*
 * Connects the gallery screen to this app: starting a capture opens CaptureActivity, and viewing a
 * photo uses PhotoViewerActivity.
 */
package com.syrovio.studio.woman.saree;

import android.content.Intent;

import com.dalneza.BaseGalleryViewActivity;

public class GalleryViewActivity extends BaseGalleryViewActivity {

    @Override
    public void startCapture() {
        startActivity(new Intent(this, CaptureActivity.class));
    }

    @Override
    public Intent getViewIntent() {
        return new Intent(this, PhotoViewerActivity.class);
    }
}
