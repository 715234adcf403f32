/*
 * Declares this app's photo viewer, with all of its behaviour inherited from the base class.
 */
package com.syrovio.studio.woman.saree;

import com.dalneza.BasePhotoViewerActivity;

public class PhotoViewerActivity extends BasePhotoViewerActivity {
}
