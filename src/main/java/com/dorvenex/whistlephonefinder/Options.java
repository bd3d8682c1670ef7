/*
 * Shows and toggles one setting at a time, chosen by the shared MyBoolean.OptionName string, with
 * every option's state kept in static MyBoolean fields. onCreate wires the views and calls
 * optionName to draw the icon and text. A tap on the icon runs optionClick, which flips the flag,
 * shows a toast and usually finishes. Steps that need another screen, such as the password check
 * or notification access, start that screen, and onResume later reads the flags it left behind.
 * Pausing raises stopAndStartRecordAndDetect, and destroying the screen shows the interstitial ad
 * if it has loaded.
 */
package com.dorvenex.whistlephonefinder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Options extends Activity {

	private InterstitialAd interstitialAd;
	
	ImageView Option_Icon;
	TextView Option_Title;
	TextView Option_Content;
	Button Set_Password;
	/**
	 * Set when optionClick sends the user to the notification access settings. onResume uses it to
	 * tell a return from there apart from any other resume, and switches the option on only in
	 * that case.
	 */
	boolean notificationClick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		
		adView();
		
		// The same asset font is applied to the title, the content and the button below.
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"hamah.ttf");
		
		Option_Icon = (ImageView) findViewById(R.id.Option_Icon);		
		Option_Title = (TextView) findViewById(R.id.Option_Title);
		Option_Content = (TextView) findViewById(R.id.Option_Content);
		Set_Password = (Button) findViewById(R.id.Set_Password);
		
		Option_Title.setTypeface(typeFace);
		Option_Content.setTypeface(typeFace);
		Set_Password.setTypeface(typeFace);
		
		// Hidden by default; optionName makes it visible only for the "password" option.
		Set_Password.setVisibility(View.GONE);
		
		optionName();
		
		Option_Icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				optionClick();
			}
		});
		
		Set_Password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				try
				{
					// Started by action string rather than by class, so an activity must declare
					// this action in an intent filter; if none does, startActivity throws and the
					// exception is only printed.
					Intent i = new Intent("com.dorvenex.whistlephonefinder.PasswordActivity");
					startActivity(i);	    				
				}
	    		catch (Exception e) 
				{
					e.printStackTrace();
				}	    		
			}
		});
		
		// Loaded here but shown only from onDestroy, so the ad has the whole time the screen is
		// open to arrive.
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.admob_full));
		try
		{
	        AdRequest adRequest = new AdRequest.Builder().build();
	        interstitialAd.loadAd(adRequest);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the icon, title and text from OptionName and the matching on/off flag. A name that
	 * matches no branch leaves the layout as inflated. Reset has a single icon because it is an
	 * action, not an on/off state.
	 */
	public void optionName()
	{
		try
		{
			if (MyBoolean.OptionName.equals("repeat"))
			{
				if (MyBoolean.isOptionRepeatOn == true)
					Option_Icon.setImageResource(R.drawable.option_repeat_button_on);
				else
					Option_Icon.setImageResource(R.drawable.option_repeat_button_off);
				
				Option_Title.setText(getString(R.string.option_title_repeat));
				Option_Content.setText(getString(R.string.option_content_repeat));
			}
			else if (MyBoolean.OptionName.equals("reset"))
			{
				Option_Icon.setImageResource(R.drawable.option_reset_button);
				Option_Title.setText(getString(R.string.option_title_reset));
				Option_Content.setText(getString(R.string.option_content_reset));
			}
			else if (MyBoolean.OptionName.equals("headphone"))
			{
				if (MyBoolean.isOptionHeadphoneOn == true)
					Option_Icon.setImageResource(R.drawable.option_headphone_button_on);
				else
					Option_Icon.setImageResource(R.drawable.option_headphone_button_off);

				Option_Title.setText(getString(R.string.option_title_headphone));
				Option_Content.setText(getString(R.string.option_content_headphone));
			}
			else if (MyBoolean.OptionName.equals("password"))
			{
				// The label shows whether a password already exists: "change" if one is stored,
				// "set" if not.
				Set_Password.setVisibility(View.VISIBLE);
				
				if (MyBoolean.SetPasswordBoolean == true)
					Set_Password.setText(getResources().getString(R.string.change_password));
				else
					Set_Password.setText(getResources().getString(R.string.set_password));
				
				if (MyBoolean.isOptionPasswordOn == true)
					Option_Icon.setImageResource(R.drawable.option_password_button_on);
				else
					Option_Icon.setImageResource(R.drawable.option_password_button_off);

				Option_Title.setText(getString(R.string.option_title_password));
				Option_Content.setText(getString(R.string.option_content_password));
			}
			else if (MyBoolean.OptionName.equals("notification"))
			{
				if (MyBoolean.isOptionNotificationOn == true)
					Option_Icon.setImageResource(R.drawable.option_notification_button_on);
				else
					Option_Icon.setImageResource(R.drawable.option_notification_button_off);

				Option_Title.setText(getString(R.string.option_title_notification));
				Option_Content.setText(getString(R.string.option_content_notification));
			}
			else if (MyBoolean.OptionName.equals("screen"))
			{
				if (MyBoolean.isOptionScreenOn == true)
					Option_Icon.setImageResource(R.drawable.option_screen_button_on);
				else
					Option_Icon.setImageResource(R.drawable.option_screen_button_off);

				Option_Title.setText(getString(R.string.option_title_screen));
				Option_Content.setText(getString(R.string.option_content_screen));
			}
			else if (MyBoolean.OptionName.equals("call"))
			{
				if (MyBoolean.isOptionCallOn == true)
					Option_Icon.setImageResource(R.drawable.option_call_button_on);
				else
					Option_Icon.setImageResource(R.drawable.option_call_button_off);

				Option_Title.setText(getString(R.string.option_title_call));
				Option_Content.setText(getString(R.string.option_content_call));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Each branch acts on its own flag. For example, with OptionName "headphone" and
	 * isOptionHeadphoneOn true, the flag becomes false, the deactivated toast shows and the screen
	 * closes.
	 */
	public void optionClick()
	{
		try
		{
			if (MyBoolean.OptionName.equals("repeat"))
			{
				if (MyBoolean.isOptionRepeatOn == true)
				{
					MyBoolean.isOptionRepeatOn = false;
					Toast.makeText(Options.this, ""+ getString(R.string.repeat_deactivated), Toast.LENGTH_SHORT).show();
				}
				else
				{
					MyBoolean.isOptionRepeatOn = true;
					Toast.makeText(Options.this, ""+ getString(R.string.repeat_activated), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
			else if (MyBoolean.OptionName.equals("reset"))
			{
				// Reset asks for the password only when one is both enabled and stored. In that
				// case the check dialog opens, and onResume raises isResetOn if the dialog reports
				// success; otherwise isResetOn is raised right away.
				if (MyBoolean.isOptionPasswordOn == true && MyBoolean.SetPasswordBoolean == true)
				{
				   	try
					{
				    	Intent i = new Intent("com.dorvenex.whistlephonefinder.PasswordDialogCkeck");
						startActivity(i);	    				
					}
		    		catch (Exception e) 
					{
						Toast.makeText(Options.this, ""+ getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					MyBoolean.isResetOn = true;
					finish();
				}
			}
			else if (MyBoolean.OptionName.equals("headphone"))
			{
				if (MyBoolean.isOptionHeadphoneOn == true)
				{
					MyBoolean.isOptionHeadphoneOn = false;
					Toast.makeText(Options.this, ""+ getString(R.string.headphone_deactivated), Toast.LENGTH_SHORT).show();
				}
				else
				{
					MyBoolean.isOptionHeadphoneOn = true;
					Toast.makeText(Options.this, ""+ getString(R.string.headphone_activated), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
			else if (MyBoolean.OptionName.equals("password"))
			{				
				// Turning the password off needs the current password once one is stored. Turning
				// it on needs a stored password; without one, only a hint toast shows and the
				// screen stays open so Set_Password can be used.
				if (MyBoolean.isOptionPasswordOn == true)
				{
					if (MyBoolean.SetPasswordBoolean == true)
					{
					   	try
						{
					    	Intent i = new Intent("com.dorvenex.whistlephonefinder.PasswordDialogCkeck");
							startActivity(i);	    				
						}
			    		catch (Exception e) 
						{
							Toast.makeText(Options.this, ""+ getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// The option is on but no password is stored, so it can be switched off
						// without a check.
						MyBoolean.isOptionPasswordOn = false;
						Toast.makeText(Options.this, ""+ getString(R.string.password_deactivatedn), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				else
				{
					if (MyBoolean.SetPasswordBoolean == true)
					{
						MyBoolean.isOptionPasswordOn = true;
						Toast.makeText(Options.this, ""+ getString(R.string.password_activated), Toast.LENGTH_SHORT).show();
						finish();						
					}
					else
						Toast.makeText(Options.this, ""+ getString(R.string.set_password_message), Toast.LENGTH_SHORT).show();
				}
			}
			else if (MyBoolean.OptionName.equals("notification"))
			{
				if (MyBoolean.isOptionNotificationOn == true)
				{
					MyBoolean.isOptionNotificationOn = false;
					Toast.makeText(Options.this, ""+ getString(R.string.notification_deactivated), Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{
					// Raised before the settings screen opens, so onResume knows the next resume
					// follows that visit. It is cleared below when access is already granted and
					// the option turns on here.
					notificationClick = true;
					try
					{
						// Without access, the system listener settings open and the option stays
						// off until onResume sees access granted.
						if (MyBoolean.isNotificationAccessEnabled == false)
			        	{
							Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
							startActivity(intent);
			        	}
						else
						{
							notificationClick = false;
							MyBoolean.isOptionNotificationOn = true;
							Toast.makeText(Options.this, ""+ getString(R.string.notification_activated), Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (MyBoolean.OptionName.equals("screen"))
			{
				// Screen and call changes set reStart, so MainActivity relaunches the app with the
				// new value.
				MyBoolean.reStart = true;
				
				if (MyBoolean.isOptionScreenOn == true)
				{
					MyBoolean.isOptionScreenOn = false;
					Toast.makeText(Options.this, ""+ getString(R.string.screen_deactivated), Toast.LENGTH_SHORT).show();
				}
				else 
				{
					MyBoolean.isOptionScreenOn = true;
					Toast.makeText(Options.this, ""+ getString(R.string.screen_activated), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
			else if (MyBoolean.OptionName.equals("call"))
			{
				MyBoolean.reStart = true;
				
				if (MyBoolean.isOptionCallOn == true)
				{
					MyBoolean.isOptionCallOn = false;
					Toast.makeText(Options.this, ""+ getString(R.string.call_deactivated), Toast.LENGTH_SHORT).show();
				}
				else
				{
					MyBoolean.isOptionCallOn = true;
					Toast.makeText(Options.this, ""+ getString(R.string.call_activated), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Completes the flows that optionClick began, using flags left by the screens it opened; it
	 * runs on every resume, including the first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the notification access settings screen
		if (MyBoolean.OptionName.equals("notification"))
		{
			// Both conditions must hold. A resume without the settings visit, or with access still
			// denied, changes nothing and the screen stays open.
			if (notificationClick == true && MyBoolean.isNotificationAccessEnabled == true)
			{
				notificationClick = false;
				MyBoolean.isOptionNotificationOn = true;
				Toast.makeText(Options.this, ""+ getString(R.string.notification_activated), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
		// PasswordRight is cleared in both branches, so a confirmation counts only once.
		if (MyBoolean.OptionName.equals("password") && MyBoolean.PasswordRight == true)
		{
			MyBoolean.PasswordRight = false;
			MyBoolean.isOptionPasswordOn = false;
			Toast.makeText(Options.this, ""+ getString(R.string.password_deactivatedn), Toast.LENGTH_SHORT).show();
			finish();
		}
		else if (MyBoolean.OptionName.equals("reset") && MyBoolean.PasswordRight == true)
		{
			MyBoolean.PasswordRight = false;
			MyBoolean.isResetOn = true;
			finish();
		}
		
		// optionName runs only in onCreate, so this relabels the button after PasswordActivity
		// stores a first password and the user comes back.
		if (MyBoolean.SetPasswordBoolean == true)
			Set_Password.setText(getResources().getString(R.string.change_password));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Raised on every pause, including when this screen itself opens the password or settings
		// screens, not only when it closes.
		MyBoolean.stopAndStartRecordAndDetect = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			// If the ad has not finished loading by the time the screen is destroyed, nothing is
			// shown.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the banner ad from the layout; any failure, such as the view being absent, is ignored
	 * without printing.
	 */
	public void adView()
	{
		try
		{
	        AdView adView = (AdView) findViewById(R.id.adView); 
	        AdRequest adRequest = new AdRequest.Builder().build(); 
	        adView.loadAd(adRequest); 
		}
		catch(Exception e)
		{
		}
	}
}
