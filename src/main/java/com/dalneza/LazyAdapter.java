/*
 * Grid adapter that draws each path in the caller's list as a centre-cropped thumbnail loaded by
 * Picasso. It reads that list directly, so the owner must change it on the UI thread and then call
 * notifyDataSetChanged.
 */
package com.dalneza;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.photosuit.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private int targetWidth, targetHeight;

	private List<String> data;

	public LazyAdapter(Activity a, List<String> data) {
		activity = a;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		// Thumbnails are about a third of the screen width with a height 1.3 times the width. A
		// 1080 pixel wide screen gives 1080 / 3.2 = 337.5, cast to 337, and a height of 438.
		targetWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / 3.2f);
		targetHeight = (int) (targetWidth * 1.3f);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the path.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled rows are reused, and Picasso replaces any pending load into the same ImageView.
		if (convertView == null)
			vi = inflater.inflate(R.layout.item, parent, false);

		final ImageView image = vi.findViewById(R.id.image);
		Picasso.with(activity).load(new File(data.get(position))).resize(targetWidth, targetHeight).centerCrop().into(image);

		return vi;
	}
}
