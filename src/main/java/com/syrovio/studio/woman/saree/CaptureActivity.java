/*
 * Gives the capture screen its 23 overlay drawables by replacing the base class's shared static
 * images array when the class loads. The folder button opens this app's gallery screen.
 */
package com.syrovio.studio.woman.saree;

import android.content.Intent;
import android.view.View;

import com.dalneza.BaseCaptureActivity;

public class CaptureActivity extends BaseCaptureActivity {

    static {
        images = new int[]{R.drawable.psuit1, R.drawable.psuit2, R.drawable.psuit3, R.drawable.psuit4, R.drawable.psuit5,
                R.drawable.psuit6, R.drawable.psuit7, R.drawable.psuit8, R.drawable.psuit9, R.drawable.psuit10,
                R.drawable.psuit11, R.drawable.psuit12, R.drawable.psuit13, R.drawable.psuit14,
                R.drawable.psuit15, R.drawable.psuit16, R.drawable.psuit17, R.drawable.psuit18,
                R.drawable.psuit19, R.drawable.psuit20,
                R.drawable.psuit21, R.drawable.psuit22,
                R.drawable.psuit23};
    }

    @Override
    public void onFolder(View view) {
        // Request code 210 is neither 200 nor GALLERY_PHOTO, so on return the base
        // onActivityResult calls showAds.
        startActivityForResult(new Intent(this, GalleryViewActivity.class), 210);
    }
}
