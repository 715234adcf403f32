/*
 * Points the home screen at this app's capture and gallery activities, and returns a fixed string
 * as the ad id.
 */
package com.syrovio.studio.woman.saree;

import android.content.Intent;

import com.dalneza.BaseHomeActivity;

public class HomeActivity extends BaseHomeActivity {
    @Override
    public Intent getCaptureIntent() {
        return new Intent(this, CaptureActivity.class);
    }

    @Override
    public Intent getGalleryIntent() {
        return new Intent(this, GalleryViewActivity.class);
    }

    @Override
    public String getAdId() {
        return "YOUR_AD_ID";
    }
}
