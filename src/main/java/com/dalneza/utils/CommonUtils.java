/*
 * Groups activity helpers: an image share chooser, a blocking dialog when external storage is not
 * mounted, a rate-app prompt, and the folder for saving pictures. launchedApp counts launches and
 * stores the time in the private "rating" preferences, then decides whether to call
 * showRateDialog. shouldShowRateDialog calls it by chance alone. showRateDialog picks one of the
 * four rateN text sets at random and shows the dialog on the UI thread, so callers need not be on
 * that thread.
 */
package com.dalneza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.example.photosuit.R;

import java.io.File;
import java.util.Random;

public class CommonUtils {
/**
 * Each rateN set is {message format with one %s for the app name, positive label, negative label,
 * neutral label}; an empty negative label means no feedback button.
 */
private static String[] rate0={"If you like %s, Please take a moment to rate it.Thanks for your support","Rate","Send Feedback","Close"};
private static String[] rate1={"If you like %s, Please take a moment to rate it. We would greatly appreciate it","Yes","","Ask me later"};
private static String[] rate2={"How is your experiece on using %s app","I Like","Not much","Ask me later"};
private static String[] rate3={"If you like %s, Please take a moment to rate it.Thanks for your support","Rate","","Close"};

public static void onSharePicture(Activity activity , String imgpath){
	
	// A null path shares nothing; a path that cannot be shared makes getSharePictureIntent return
	// null, so nothing starts.
	if(imgpath==null){
    	return;
    }
	Log.e("path",imgpath+"");
	
	Intent intent=getSharePictureIntent(activity, imgpath);
    if(intent!=null){
        activity.startActivityForResult(intent, 200);  
    }
}


private static Intent getSharePictureIntent(Context context,String filepath){
    try {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				Uri screenshotUri;
				// Android 7.0+ needs a content:// uri from the FileProvider
		if (Build.VERSION.SDK_INT >= 24)
			screenshotUri = FileProvider.getUriForFile(context, "com.syrovio.studio.woman.saree.fileprovider", new File(filepath));
		else
			screenshotUri = Uri.fromFile(new File(filepath));
			sharingIntent.setType("image/*");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			sharingIntent.putExtra(Intent.EXTRA_TEXT,"Hey!! Download this "+ context.getString(R.string.app_name) +" & Take picture with stylish look, Download it from Play Store https://play.google.com/store/apps/details?id=com.syrovio.studio.woman.saree");
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return Intent.createChooser(sharingIntent, "Share using..");
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
}

public static void checkStorageState(final Activity activity){
		if(isStorageAvailable()){
			return;
		}
		final AlertDialog.Builder alBuilder=new AlertDialog.Builder(activity);
		alBuilder.setMessage("No storage availabe!!");
		// The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
		alBuilder.setCancelable(false);
		alBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alBuilder.create().show();		
			}
		});
		
		
	}
	
	
	private static boolean isStorageAvailable(){
		try {
			String state=Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts; a read-only mount or any exception reports storage as
			// unavailable.
			if(state.equals(Environment.MEDIA_MOUNTED)){
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}


public static void launchedApp(final Activity activity ){
	if(activity==null){
		return;
	}
	
	SharedPreferences preferences=activity.getSharedPreferences("rating",Context.MODE_PRIVATE);
	int count = preferences.getInt("lauchCount", 0);
	// When no time is stored the default is now, so the first launch sees an elapsed time of 0.
	long time = preferences.getLong("time", (System.currentTimeMillis()/1000));
	SharedPreferences.Editor editor=preferences.edit();
	long timenow=System.currentTimeMillis()/1000;
	// The stored time is overwritten on every launch, so the 12-hour test measures time since the
	// previous launch, not since the last dialog.
	editor.putLong("time", (System.currentTimeMillis()/1000));
	editor.putInt("lauchCount", ++count);
	editor.commit();
	// Launch counts that leave 2 or 4 when divided by 5 always show the dialog: launches 2, 4, 7,
	// 9, 12 and so on.
	switch (count % 5) {
	case 2:
	case 4:
		showRateDialog(activity);
		return;
	}

	// 60*60*12 is 43200 seconds, or 12 hours; for other counts the dialog still shows after a long
	// gap, e.g. on launch 5 after 13 hours away.
	if(timenow-time<60*60*12){
		return;
	}
	
	showRateDialog(activity);


}

public static void shouldShowRateDialog(Activity activity){
	if(activity==null){
		return;
	}

		// Shows with a 1 in 6 chance: only a draw of 3 out of 0 to 5 passes.
		if(new Random().nextInt(6)!=3){
			return;
		}
		
		showRateDialog(activity);
	
}

	
	
	private static void showRateDialog(final Activity activity) {
		String appname=activity.getString(R.string.app_name);
		// A draw of 0 keeps rate0, so each of the four sets has a 1 in 4 chance.
		int num=new Random().nextInt(4);
		String[] rateText=rate0;
		
		if(num==1){
			rateText=rate1;
		}else if(num==2){
			rateText=rate2;
		}else if(num==3){
			rateText=rate3;
		}
		
		String message=String.format(rateText[0], appname);
		
		
		final AlertDialog.Builder alBuilder=new AlertDialog.Builder(activity);
		alBuilder.setTitle("Rate "+appname);
		alBuilder.setMessage(message);
		alBuilder.setCancelable(true);
		alBuilder.setPositiveButton(rateText[1], new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+activity.getPackageName()));
					activity.startActivity(intent);
				} catch (Exception e) {
					Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+activity.getPackageName()));
					activity.startActivity(intent);
				}
			}
		});
		
		// rate1 and rate3 have empty negative labels, so only rate0 and rate2 offer the feedback
		// button.
		if(rateText[2].length()>0) {
			alBuilder.setNegativeButton(rateText[2], new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {

						// Starts an email-type send intent with a subject naming the app; if
						// nothing handles it, the failure is ignored.
						Intent emailIntent = new Intent(Intent.ACTION_SEND);

						emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion for " + appname);
						activity.startActivity(emailIntent);
					} catch (Exception e) {
					}


				}
			});
		}
		
		// A null listener makes the neutral button simply dismiss the dialog.
		alBuilder.setNeutralButton(rateText[3], null);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				alBuilder.create().show();
				
			}
		});
		
		
	}
	
	
	public static File getExternalStorageDirectory(Context context){
		
		// Below Android 10 this returns the shared storage root; from 10 on it returns the
		// app-specific Pictures folder, creating it if missing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
		return Environment.getExternalStorageDirectory();
		
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
}
