/*
 * Shows a privacy-policy consent prompt until the user accepts, and remembers acceptance as the
 * boolean "agree_checked" in the private "pref" preferences. init(Activity) hands off to
 * showAlert, which builds a dialog from the raw policy HTML with I Agree and Exit buttons.
 * init(Activity,int) instead inflates an inline panel into an existing RelativeLayout, with a
 * continue button and a styled link line. Accepting either way stores true, so every later call
 * returns at its first check.
 */
package com.dalneza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.photosuit.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Welcome {
	public static void init(Activity activity){
	if(activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("agree_checked", false)){
		return;
	}
	showAlert(activity);
	}
	public static void init(final Activity activity,int id){
		SharedPreferences preferences=activity.getSharedPreferences("pref",Context.MODE_PRIVATE);
		if(preferences.getBoolean("agree_checked", false)){
		return;
		}
		// The id must name a RelativeLayout in the activity's current view; the panel is appended
		// after its existing children.
		RelativeLayout layout=activity.findViewById(id);
		LayoutInflater inflater=activity.getLayoutInflater();
		// Inflating with attachToRoot false still applies the parent's layout params, and addView
		// then attaches the panel explicitly.
		final View v=inflater.inflate(R.layout.layout_privacy, layout,false);
		layout.addView(v);
		TextView textView=v.findViewById(R.id.text_welcome);
		v.findViewById(R.id.btn_continue).setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				
				// commit writes the flag synchronously, so a restart right after the tap already
				// skips the panel.
				activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("agree_checked",true).commit();
				
				// The panel is hidden rather than removed, so it stays in the layout for the rest
				// of this activity's life.
				v.setVisibility(View.GONE);
				
			}
		});
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);

			}

			@Override
			public void onClick(View tv) {
				

			}

		};

		SpannableStringBuilder builder = new SpannableStringBuilder("By Continueing you agreed to our ");
		builder.append(" Privacy Policy");

		// Index 33 is the length of the opening sentence, so bold italic covers the appended "
		// Privacy Policy", leading space included (indices 33 to 48).
		builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 33,builder.length(), 0);

		// length-14 is 48-14=34, which skips the leading space, so only the words "Privacy Policy"
		// become the clickable blue span.
		builder.setSpan(clickableSpan, builder.length()-14, builder.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// LinkMovementMethod routes taps to the ClickableSpan; without it the span is drawn but
		// never receives clicks.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(builder, TextView.BufferType.SPANNABLE);
		
	}
	
	
	private static void showAlert(final Activity activity){
		final SharedPreferences preferences=activity.getSharedPreferences("pref",Context.MODE_PRIVATE);
		if(preferences.getBoolean("agree_checked", false)){
			return;
		}
		final AlertDialog.Builder diloag=new AlertDialog.Builder(activity);
		diloag.setTitle("Privacy Policy");
		// If the raw resource cannot be read, the exception is ignored and the dialog shows its
		// title and buttons with no body.
		try {
			InputStream inputStream=activity.getResources().openRawResource(R.raw.policy);
			BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream));
			String line=null;
			StringBuilder builder=new StringBuilder();
			// Lines are rejoined with newlines, but Html.fromHtml treats them as whitespace, so
			// the policy's layout has to come from its HTML tags.
			while((line=bufferedReader.readLine())!=null){
				builder.append(line);
				builder.append("\n");
			}
			bufferedReader.close();
			
			ScrollView scrollView=new ScrollView(activity);
			TextView textView=new TextView(activity);
			textView.setPadding(32, 10, 32, 10);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(Html.fromHtml(builder.toString()));
			scrollView.addView(textView);
			diloag.setView(scrollView);
		} catch (Exception e) {
			
		}
		
		diloag.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				preferences.edit().putBoolean("agree_checked", true).commit();
				dialog.dismiss();
				
			}
		});
		// Exit closes the activity without storing the flag, so the dialog comes back on the next
		// init; dismissing it with Back also leaves the flag unset.
		diloag.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
				
			}
		});
		// Creating and showing the dialog through runOnUiThread keeps it on the main thread,
		// whichever thread called init.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				diloag.create().show();
				
			}
		});
		
	}
	
	
	
}
