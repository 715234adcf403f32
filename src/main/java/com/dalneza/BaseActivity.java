package com.dalneza;

import android.app.Activity;
import android.os.Bundle;

import com.dalneza.utils.AppFactory;

/**
 * Base of every screen: creates the AppFactory singleton on first use and hands the ad, rate and
 * share actions on to it.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppFactory.getInstance(this);
	}

	public void showAds() {
		AppFactory.showMoreApps();
	}

	public void rate() {
		AppFactory.rateUs();
	}

	public void shareApps() {
		AppFactory.shareApps();
	}
}
