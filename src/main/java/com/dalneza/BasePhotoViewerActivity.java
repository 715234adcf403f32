/*
 * Full-screen pager over the image paths sent by the gallery, starting at the index it passed.
 * Each page loads its file with Picasso into a zoomable view and shows a loading child until the
 * load succeeds. mRunnable hides the top bar and bottom controls after a delay. Taps, the arrow
 * buttons and the system UI visibility listener show them again and reschedule that hide on the
 * shared mHandler. cIndex follows the current page so sharing uses it.
 */
package com.dalneza;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalneza.utils.CommonUtils;
import com.dalneza.views.ExtendedViewPager;
import com.dalneza.views.TouchImageView;
import com.example.photosuit.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoViewerActivity extends BaseActivity implements GestureDetector.OnDoubleTapListener {
	private ExtendedViewPager pager;
	private MyPagerAdapter adapter;
	private List<String> items = new ArrayList<String>();
	/**
	 * Kept equal to the selected page by the page listener, so onShare acts on the image on
	 * screen.
	 */
	private int cIndex = 0;
	private RelativeLayout relTop;
	private ImageButton imgNext, imgPrev;
	private ViewSwitcher linBottom;
	private TextView tvCount;
	/**
	 * Next and previous wrap around the ends. With 5 images, next from index 4 gives 5, which
	 * resets to 0, and previous from 0 gives 4. Either press restarts the 2 second hide timer.
	 */
	private View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.imgNext) {
				int p = pager.getCurrentItem() + 1;
				if (p >= adapter.getCount())
					p = 0;
				pager.setCurrentItem(p, true);
			} else if (v.getId() == R.id.imgPrev) {
				int p = pager.getCurrentItem() - 1;
				if (p < 0) {
					p = adapter.getCount() - 1;
				}

				pager.setCurrentItem(p, true);
			}
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 2000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		// Both extras come from the gallery's viewImage; the index defaults to 0.
		items = getIntent().getStringArrayListExtra("images");
		cIndex = getIntent().getIntExtra("index", 0);
		pager = findViewById(R.id.pager);
		linBottom = findViewById(R.id.linFullViewBottom);
		relTop = findViewById(R.id.relFullViewTop);
		imgNext = findViewById(R.id.imgNext);
		imgPrev = findViewById(R.id.imgPrev);
		tvCount = findViewById(R.id.textCount);

		adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				cIndex = position;
				tvCount.setText((position + 1) + "/" + adapter.getCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The counter is written here once for the starting page; after that onPageSelected
		// updates it.
		tvCount.setText((cIndex + 1) + "/" + adapter.getCount());
		pager.setCurrentItem(cIndex);
		imgPrev.setOnClickListener(clicked);
		imgNext.setOnClickListener(clicked);

		final View decorView = getWindow().getDecorView();

		// Low-profile mode starts at once, and the controls hide after 3 seconds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			hideNavigationBar();
			mHandler.postDelayed(mRunnable, 3000);
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// When the low-profile flag is cleared, for example by a touch, the controls
					// return and hide again after 2 seconds. When the flag is set, they are hidden
					// and low profile is applied again.
					if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {

						linBottom.setDisplayedChild(0);
						relTop.setVisibility(View.VISIBLE);
						mHandler.removeCallbacks(mRunnable);
						mHandler.postDelayed(mRunnable, 2000);
					} else {
						mHandler.removeCallbacks(mRunnable);
						linBottom.setDisplayedChild(1);
						relTop.setVisibility(View.GONE);
						hideNavigationBar();
					}
				}
			});

		}
	}

	public void onBack(View view) {
		this.finish();
	}

	public void onShare(View view) {
		String path = this.items.get(cIndex);
		// Logged at error level, with a tag built from the current index.
		Log.e("path" + cIndex, path);
		CommonUtils.onSharePicture(this, path);
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View convertView = getLayoutInflater().inflate(R.layout.layout_image, view, false);
			final ViewSwitcher mvSwitcher = convertView.findViewById(R.id.viewSwicher);

			TouchImageView imgUserImage = convertView.findViewById(R.id.imgZoomView);
			imgUserImage.setOnDoubleTapListener(BasePhotoViewerActivity.this);
			// Child 1 shows while the file loads and child 0 once Picasso succeeds; on error the
			// loading child stays.
			mvSwitcher.setDisplayedChild(1);
			Picasso.with(BasePhotoViewerActivity.this).load(new File(items.get(position))).into(imgUserImage, new Callback() {

				@Override
				public void onSuccess() {
					mvSwitcher.setDisplayedChild(0);

				}

				@Override
				public void onError() {

				}
			});

			// The inflated page is returned as the key object, which is why isViewFromObject
			// compares by identity and destroyItem casts it back to a View.
			view.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View viewToRemove = (View) object;
			container.removeView(viewToRemove);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning null means the pager saves no state for this adapter.
		 */
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * SYSTEM_UI_FLAG_LOW_PROFILE only dims the system bars and does not remove them.
	 */
	private void hideNavigationBar() {

		try {
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			final View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
		} catch (Exception e) {
		}

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A single tap toggles the controls: showing them schedules the 3 second auto-hide, and
		// hiding them cancels it.
		if (relTop.getVisibility() == View.VISIBLE) {
			linBottom.setDisplayedChild(1);
			relTop.setVisibility(View.GONE);
			mHandler.removeCallbacks(mRunnable);
		} else {
			mHandler.removeCallbacks(mRunnable);
			linBottom.setDisplayedChild(0);
			relTop.setVisibility(View.VISIBLE);
			mHandler.postDelayed(mRunnable, 3000);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Double taps are not consumed here.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Shared by every show path, and each one removes pending runs of mRunnable before posting a
	 * new one, so at most one hide is queued.
	 */
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Only hides; showing is left to taps, the buttons and the visibility listener.
			if (relTop.getVisibility() == View.VISIBLE) {
				linBottom.setDisplayedChild(1);
				relTop.setVisibility(View.GONE);
			}

		}
	};
}
