/*
 * Home screen that starts the ad SDK and sends the camera, gallery and folder buttons through a
 * runtime permission check before it opens screens supplied by the subclass. check fills the perm
 * and disabled lists through askablePermission. If anything is missing, it either requests
 * permissions with a request code per button or shows an alert pointing to settings.
 * onRequestPermissionsResult checks again and resumes that button's action by its code. A picked
 * gallery image goes on to the capture screen, and other returning screens trigger an ad. A stored
 * flag records whether permissions were ever requested, which tells a permanent refusal apart from
 * a first request.
 */
package com.dalneza;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.dalneza.utils.AppFactory;
import com.dalneza.utils.CommonUtils;
import com.example.photosuit.R;
import com.startapp.sdk.ads.splash.SplashConfig;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHomeActivity extends BaseActivity {

	/**
	 * Status codes returned by checkPermissionStatus; only their equality is used.
	 */
	private static int PERMITTED = 17, ASK = 18, DENY = 19, DISABLE = 20;

	/**
	 * Permissions that can still be requested through the system dialog; cleared and rebuilt on
	 * each askablePermission call.
	 */
	private final List<String> perm = new ArrayList<>();
	/**
	 * Permissions the system dialog will not show again, so the user has to grant them in the
	 * app's settings.
	 */
	private final List<String> disabled = new ArrayList<>();

	/**
	 * Activity request code for the system image picker, which onActivityResult branches on.
	 */
	public final int GALLERY_PHOTO = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SplashConfig sc = SplashConfig.getDefaultSplashConfig();
		sc.setTheme(SplashConfig.Theme.GLOOMY);
		// The ad SDK is initialised with the subclass's id before super.onCreate, and the splash
		// is shown after it.
		StartAppSDK.init(this, getAdId(), false);
		super.onCreate(savedInstanceState);
		StartAppAd.showSplash(this, savedInstanceState, sc);
		setContentView(R.layout.activity_home);
		Welcome.init(this);
		// Posting delays the query until the view is attached; if glGetIntegerv leaves 0 or less,
		// 1024 is used, and the result becomes the shared texture limit in BaseCaptureActivity.
		findViewById(R.id.bottomImage).post(new Runnable() {

			@Override
			public void run() {
				final int[] maxSize = new int[1];
				GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
				BaseCaptureActivity.size = (maxSize[0] > 0 ? maxSize[0] : 1024);
			}
		});
	}

	@Override
	protected void onDestroy() {
		AppFactory.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		CommonUtils.launchedApp(this);
	}

	public void onPrivacyClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://privacy.example/home"));
			startActivity(intent);
		} catch (Exception ex) {

		}
	}

	public void onFbClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("fb://page/100000000000000"));
		// If no installed app handles the page URI, the same intent is pointed at the web address
		// so startActivity has a handler.
		if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
			intent.setData(Uri.parse("https://www.facebook.com/ExamplePhotoPage"));
		}
		startActivity(intent);
	}

	public static boolean shouldAskPermission() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	}

	/**
	 * Always false below API 23, where permissions are granted at install time.
	 */
	private static boolean shouldAskPermission(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a missing permission, a rationale request from the system means the user refused once
	 * (DENY); otherwise the stored flag separates a first request (ASK) from one the system will
	 * no longer show (DISABLE). For example, a camera refusal after an earlier request, with no
	 * rationale and the flag false, gives DISABLE.
	 */
	public static int checkPermissionStatus(Activity activity, String permission) {
		if (shouldAskPermission(activity, permission)) {
			if (activity.shouldShowRequestPermissionRationale(permission)) {
				return DENY;
			} else {
				if (isFirstTimeAskingPermission(activity)) {
					return ASK;
				} else {
					return DISABLE;
				}
			}
		}
		return PERMITTED;
	}

	public static void firstTimeAskingPermission(Context context, boolean first) {
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the flag is stored before check calls
		// requestPermissions.
		sharedPreference.edit().putBoolean("firsttime", first).commit();
	}

	public static boolean isFirstTimeAskingPermission(Context context) {
		// Defaults to true, so a fresh install counts as a first request.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firsttime", true);
	}

	private void askablePermission() {
		perm.clear();
		disabled.clear();
		String[] askPermissions = null;
		if (shouldAskPermission()) {
			askPermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

			// Above API 29 only the camera is requested, and the storage write permission is left
			// out.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				askPermissions = new String[] { Manifest.permission.CAMERA };
			}
			for (final String permission : askPermissions) {
				int status = checkPermissionStatus(this, permission);

				if (status == ASK || status == DENY) {
					perm.add(permission);
				} else if (status == DISABLE) {
					disabled.add(permission);
				}

			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The lists are rebuilt from the current grant state, not from grantResults, so the action
		// resumes only when every needed permission is now held.
		askablePermission();
		if (perm.size() == 0 && disabled.size() == 0) {
			// These are the codes each button passed to check: 14 for folder, 12 for camera and 13
			// for gallery. They are permission request codes and separate from the activity
			// request codes started below.
			if (requestCode == 14) {
				Intent intent = getGalleryIntent();
				intent.putExtra("direct", true);
				startActivityForResult(intent, 12);
			} else if (requestCode == 12) {
				startActivityForResult(getCaptureIntent(), 10);
			} else if (requestCode == 13) {
				try {
					Intent photoPickerIntent = new Intent();
					photoPickerIntent.setType("image/*");
					photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), GALLERY_PHOTO);
				} catch (Exception ex) {

				}

			}
		}

	}

	/**
	 * Returns true when the caller must stop, either because the settings alert was shown or
	 * because a system request is pending. It returns false only when nothing is missing, and the
	 * caller then starts its action directly.
	 */
	private boolean check(int requestCode) {
		if (askPermission()) {
			if (disabled.size() > 0) {
				showPermissionAlert();
				return true;
			} else {
				if (perm.size() > 0) {
					// The flag is cleared before the first request so that later calls can
					// classify a silent refusal as DISABLE.
					firstTimeAskingPermission(this, false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(perm.toArray(new String[0]), requestCode);
					}
				}

				return true;
			}
		} else {
			return false;

		}

	}

	private boolean askPermission() {
		askablePermission();
		return perm.size() > 0 || disabled.size() > 0;
	}

	private void showPermissionAlert() {
		new AlertDialog.Builder(this).setTitle("Requires Permission!!")
				.setMessage("This App requires permissions that is only used for save photo,Proceed to allow Permission from Settings.")
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent();
							intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							// Opens this app's details page in system settings, where disabled
							// permissions can be granted.
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							BaseHomeActivity.this.startActivity(intent);
						} catch (Exception e) {
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();

	}

	public void onCameraClick(View v) {
		if (check(12)) {
			return;
		} else {
			startActivityForResult(getCaptureIntent(), 10);
		}

	}

	public void onGalleryClick(View v) {
		if (check(13)) {
			return;
		}
		Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), GALLERY_PHOTO);
	}

	public void onFolderClick(View v) {
		if (check(14)) {
			return;
		} else {
			Intent intent = getGalleryIntent();
			intent.putExtra("direct", true);
			startActivityForResult(intent, 12);
		}

	}

	public void onShareAppClick(View v) {
		shareApps();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning screen other than the picker triggers an ad instead.
		if (requestCode == GALLERY_PHOTO) {
			// gallery photo
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				// Reached only when the picker returned OK with a non-null URI.
				onGallery(data.getData());
			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled picking
				Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
			} else {
				// failed to pick image
				Toast.makeText(getApplicationContext(), "Oops!! Failed to pick Image", Toast.LENGTH_SHORT).show();
			}
		} else {
			showAds();
		}

	}

	public abstract Intent getCaptureIntent();

	public abstract Intent getGalleryIntent();

	public abstract String getAdId();

	/**
	 * The picked content URI becomes the capture intent's data; its request code 13 later falls
	 * into the ad branch of onActivityResult.
	 */
	private void onGallery(final Uri data) {
		if (data == null)
			return;
		Intent intent = getCaptureIntent();
		intent.setData(data);
		startActivityForResult(intent, 13);
	}

}
