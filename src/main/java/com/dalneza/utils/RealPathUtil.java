package com.dalneza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads picked images through the ContentResolver, sampled down to about the screen's size.
 */
public class RealPathUtil {
	private static RealPathUtil _instance;

	public static RealPathUtil getinstance() {
		if (_instance == null)
			_instance = new RealPathUtil();
		return _instance;
	}

	/**
	 * Halves the sample size while the image stays at least as large as the screen, so a 4000x6000
	 * photo on a 1080x1920 screen is decoded at 2000x3000.
	 */
	public Bitmap loadScreenSizeImage(Context context, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, uri, options);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int sample = 1;
		while (options.outWidth / (sample * 2) >= dm.widthPixels && options.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(context, uri, options);
		if (bitmap == null)
			throw new IOException("Can't decode " + uri);
		return bitmap;
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}
}
