/*
 * Keeps one process-wide instance bound to an Activity. That instance initializes AppBrain and
 * preloads a StartApp interstitial, and static helpers use it to show an ad, open the store
 * listing or publisher page, or launch a share chooser. getInstance must run first, because every
 * static helper returns silently while the instance or its activity is null, which is also the
 * state after destroy. getNewIntance builds a separate object and loads ads for it, but the static
 * helpers never see that object.
 */
package com.dalneza.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.appbrain.AppBrain;
import com.example.photosuit.R;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.Random;

public class AppFactory {
	/**
	 * Holds a strong reference to the first activity passed in until destroy clears it.
	 */
	private static AppFactory _instance;
	private Activity _activity;
	private static Random rand=new Random();
	private final static String _devename="Example Apps";
  private StartAppAd startAppAd ;
	
	private AppFactory(Activity activity){
		this._activity=activity;
		initAds();
	}

	private void initAds() {
		AppBrain.init(_activity);
		startAppAd=new StartAppAd(_activity);
		startAppAd.loadAd();

	}
	
	/**
	 * get singleton instance, created on first call
	 */
	public static AppFactory getInstance(Activity activity){
		// Lazy creation without synchronization; once the instance is set, the activity argument
		// of later calls is ignored.
		if(_instance==null)
			_instance=new AppFactory(activity);
		
		return _instance;
	}
	/**
	 * get full refresh instance
	 */
	public static AppFactory getNewIntance(Activity activity){
		return new AppFactory(activity);
	}
	
	
	public static void destroy(){
		try {
			// If no instance exists, this throws inside the try and the exception is ignored, so
			// destroy does nothing.
			_instance._activity=null;
			
			_instance.startAppAd=null;
			_instance=null;
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Clears fields on this object only; if it is called on the singleton, _instance stays set,
	 * but its null activity makes the static helpers return.
	 */
	public void destroyInstance(){
		try {
			_activity=null;
			startAppAd=null;
			
		} catch (Exception e) {
		}
	}
	
	public   static void showMoreApps(){
		if(_instance==null||_instance._activity==null)return;
			// nextInt(4) yields 0 to 3: 0 and 3 show StartApp and 1 and 2 show an AppBrain
			// interstitial, an even split.
			int val=rand.nextInt(4);
			if(val==0)
				_instance.showStartApp();
			else if(val==1)
				AppBrain.getAds().showInterstitial(_instance._activity);
			else if(val==2)
				AppBrain.getAds().showInterstitial(_instance._activity);
			else
				_instance.showStartApp();
	}
	  private void showStartApp()
	    {
		  // After destroy the ad object is null, so this call only recreates and preloads it and
		  // shows nothing.
		  if(startAppAd==null)
		  {
			  startAppAd=new StartAppAd(_activity);
			  startAppAd.loadAd();
			  AppBrain.getAds().shouldShowInterstitial(_activity);
			  return;
		  }
		    // Shows the loaded ad, then starts loading the next one for the following call.
		    startAppAd.showAd();
		    startAppAd.loadAd();
		    
	    }
	  
	
	public static void rateUs(){
		if(_instance==null||_instance._activity==null)return;
		try {
		     Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+_instance._activity.getPackageName()));
		     _instance._activity.startActivity(intent);
		} catch (Exception e) {
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+_instance._activity.getPackageName()));
		    _instance._activity.startActivity(intent);
		}
	}
	public static void moreOur(){
		if(_instance==null||_instance._activity==null)return;
		
		try {
		Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:"+_devename));
        
		_instance._activity.startActivity(intent);
		} catch (Exception e) {
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id="+_devename));
	        
			_instance._activity.startActivity(intent);
		}
	}
	public static void shareApps(){
		if(_instance==null||_instance._activity==null)return;
		try {
		Intent intent = new Intent(Intent.ACTION_SEND);
		     intent.setType("text/plain");
		     intent.putExtra(Intent.EXTRA_SUBJECT, "Try This Awesome "+_instance._activity.getString(R.string.app_name));
		     intent.putExtra(Intent.EXTRA_TEXT, "Hey Check out this awesome  "+_instance._activity.getString(R.string.app_name)+"app \nNow available on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id="+_instance._activity.getPackageName()+"\" \\n ");
				  // Any failure while building or starting the chooser is ignored.
				  _instance._activity.startActivityForResult(Intent.createChooser(intent, "Share via"), 200);
		} catch (Exception e) {
		}
		
	}
}
