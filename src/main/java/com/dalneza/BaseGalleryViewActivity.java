/*
 * Shows the files in the app's folder as a grid of thumbnails, and each one can be opened, deleted
 * or shared. onCreate connects the grid to a LazyAdapter that holds the same mImagePaths list this
 * class fills, so loading and deleting change that list and then notify the adapter. Subclasses
 * supply the viewer intent and the capture action.
 */
package com.dalneza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.dalneza.utils.CommonUtils;
import com.example.photosuit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseGalleryViewActivity extends BaseActivity {
	private GridView myGrid;
	private LazyAdapter adapter;
	/**
	 * Set on the background thread in loadImages and null until that thread runs.
	 */
	private File mDirectory;
	private ViewSwitcher mSwitcher;
	/**
	 * The adapter shares this list by reference, and it is also passed to the viewer, so it is
	 * changed only on the UI thread and each change is followed by notifyDataSetChanged.
	 */
	private List<String> mImagePaths = new ArrayList<String>();
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		mSwitcher = findViewById(R.id.progressCenter);
		myGrid = findViewById(R.id.gridVphoto);
		adapter = new LazyAdapter(this, mImagePaths);
		// The switcher shows while the list is empty; when the scan ends it moves to child 1
		// whether or not any files were found.
		myGrid.setEmptyView(mSwitcher);
		myGrid.setLongClickable(true);
		myGrid.setAdapter(adapter);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewImage(position);

			}
		});
		myGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showOption(position);
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		loadImages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showAds();
	}

	public void onNew(View view) {
		// Extras are present when the activity was opened with arguments, such as the "direct"
		// flag the home screen sets; then capture starts before this screen closes, and otherwise
		// the screen just closes.
		if (this.getIntent().getExtras() != null) {
			startCapture();
		}
		this.finish();
	}

	@Override
	protected void onDestroy() {

		try {
			// The scan thread may still be running when the screen closes, so it is interrupted
			// only while it is alive.
			if (mThread != null && mThread.isAlive()) {
				mThread.interrupt();
			}
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	/**
	 * Scans the folder off the UI thread, creating it if needed; any failure is printed,
	 * leaving the list unchanged and the empty view past its spinner.
	 */
	public void loadImages() {
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					mDirectory = new File(CommonUtils.getExternalStorageDirectory(getApplicationContext()), getResources()
							.getString(R.string.folder_name));
					if (!mDirectory.exists()) {
						mDirectory.mkdirs();
					}
					if (!mDirectory.canRead())
						throw new Exception("Can't read this path");
					if (!mDirectory.isDirectory())
						throw new Exception("Path is a not a directory");
					// Every entry in the folder is listed, with no filter by file type.
					File[] files = mDirectory.listFiles();

					// The paths are gathered here and handed to the adapter's list on the UI thread,
					// which reads it; the notify below is what refreshes the grid.
					final List<String> paths = new ArrayList<String>();
					for (int i = 0; i < files.length; i++) {
						paths.add(files[i].getAbsolutePath());
					}

					// Reversing flips whatever order listFiles returned; the platform does not
					// define that order.
					Collections.reverse(paths);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mImagePaths.clear();
							mImagePaths.addAll(paths);
							mSwitcher.setDisplayedChild(1);
							adapter.notifyDataSetChanged();

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mSwitcher.setDisplayedChild(1);
						}
					});
				}
			}
		});
		mThread.start();

	}

	public void showOption(final int current) {
		final String[] items = { "View", "Delete", "Share" };
		// Positions 0, 1 and 2 in items match the switch cases below, so the array order and the
		// case numbers must change together.
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					viewImage(current);
					break;
				case 1:
					deleteFile(current);
					break;
				case 2:
					shareWall(current);
					break;
				}
			}
		});
		// Posting keeps the dialog's show call on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				builder.create().show();
			}
		});

	}

	private void viewImage(final int position) {
		Intent intent = getViewIntent();
		intent.putExtra("index", position);
		// The cast holds because mImagePaths is created as an ArrayList; the viewer gets the
		// tapped index and the full list to page through.
		intent.putStringArrayListExtra("images", (ArrayList<String>) mImagePaths);
		// Request code 300 is never checked; onActivityResult shows an ad for any returning
		// screen.
		startActivityForResult(intent, 300);
	}

	public abstract Intent getViewIntent();

	public abstract void startCapture();

	public void deleteFile(int position) {
		if (adapter == null)
			return;
		File file = new File(this.mImagePaths.get(position));
		// The list entry is removed only after the file is gone from disk, so a failed delete
		// keeps the grid matching the folder.
		if (file.delete()) {
			mImagePaths.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	public void shareWall(int position) {
		try {

			// Any exception while sharing is swallowed, so a failure shows nothing to the user.
			CommonUtils.onSharePicture(this, this.mImagePaths.get(position));
		} catch (Exception ex) {

		}
	}
}
