/*
 * Main screen of a whistle-triggered phone finder: it switches a listening mode on and off, runs a
 * recorder thread and a detector thread, and plays the chosen sound at full music volume when the
 * detector reports a whistle. Option buttons store a name in MyBoolean.OptionName and open a
 * shared options screen. On return, onResume reads static MyBoolean flags to refresh icons, reload
 * the sound, re-check detection or schedule a relaunch. powerOn starts a one-second loop that
 * registers screen on/off receivers and starts or stops MyHeadService while the sound plays, and
 * it starts call-state listening. Flags are kept in the "options" preferences so onCreate,
 * onResume and onDestroy can restore the listening mode.
 */
package com.dorvenex.whistlephonefinder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements OnSignalsDetectedListener{
	
	SharedPreferences options;
	ImageView Reset;
	/**
	 * Tick count for runnable_start_timer; it is set back to 0 when it reaches 50.
	 */
	private int counter=0;
	private boolean isPhoneCalling = false;
	/**
	 * Set by onDestroy while powered on and persisted; the next onResume that reads it true calls
	 * powerOn and then shows the home screen.
	 */
	private boolean isOnDestroyCalled;
	/**
	 * Set in onResume when a restart is requested while powered on; after the relaunch, onResume
	 * calls powerOn and clears it.
	 */
	private boolean reStartConfiguration;
	PhoneStateListener phoneStateListener;
	 /**
	  * True while a recorder and detector pair is running; it is persisted, so
	  * startRecordAndDetect also checks recorderThread for null.
	  */
	 private boolean isStartRecordAndDetectOn;
	 Animation Click,Appear;
	 CountDownTimer CountDownTimer;
	 /**
	  * Static player shared by every method here; getSongName, play and the fallback in
	  * onWhistleDetected replace it, and each use is wrapped in a try so a null player is caught.
	  */
	 public static MediaPlayer ring;
	private Handler handler_start_timer= new Handler();
	private Handler handler= new Handler();
	/**
	 * powerOn sets this false so the first run of runnableForEver registers the screen receivers;
	 * that run then sets it true. onCreate also uses the stored value to pick which power button
	 * is shown.
	 */
	private boolean isMyServiceOn;
	private Handler handlerForEver = new Handler();
	/**
	 * Records whether runnableForEver has started MyHeadService, so the service is started once
	 * when the sound begins and stopped once when it ends, not on every tick.
	 */
	private boolean isPopUpShow=false;
	/**
	 * The same number is used as the request code of the notification's PendingIntent.
	 */
	int notificationId = 545024;
	private RecorderThread recorderThread;
	private DetectorThread detectorThread;
	ImageView Change_Ringtone,Repeat_Song,Notification,Call,Screen,Password,Power_On,Power_Off,HeadPhone;
	MediaPlayer click_1;
	/**
	 * Starts true and is updated only by mybroadcast, so with the screen option on, detection
	 * waits for a SCREEN_OFF broadcast.
	 */
	boolean isScreenOn = true;
	/**
	 * True while the listening mode is on; checkScreenOption does nothing while it is false.
	 */
	private boolean powerOnVar;
	AudioManager audioManager;
	private InterstitialAd interstitialAd;
	NotificationManagerCompat notificationManager;

	  
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_main);  
	        // Loads the banner ad; adView ignores any failure.
	        adView();   
	    	Click = AnimationUtils.loadAnimation(this, R.anim.click);
	        Appear = AnimationUtils.loadAnimation(this, R.anim.appear);
	    	click_1 = MediaPlayer.create(this, R.raw.click_1);
	     
	    
	        Reset=(ImageView) findViewById(R.id.Reset);
	     	Power_On=(ImageView) findViewById(R.id.Power_On);
	    	Power_Off=(ImageView) findViewById(R.id.Power_Off);
        
	     	Change_Ringtone=(ImageView) findViewById(R.id.Change_Ringtone);
	    	Repeat_Song=(ImageView) findViewById(R.id.Repeat_Song);
	    	Notification=(ImageView) findViewById(R.id.Notification);
	    	Call=(ImageView) findViewById(R.id.Call);
	    	Screen=(ImageView) findViewById(R.id.Screen);
	    	Password=(ImageView) findViewById(R.id.Password);
	    	HeadPhone=(ImageView) findViewById(R.id.HeadPhone);
	    	audioManager  = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	        // Options are loaded before the listeners are built, because whether the call-state
	        // listener is created depends on the loaded call option.
	        getOptionsActivation();
	    	
	    	// The notification option is hidden on API 17 and below; the click handler and
	    	// optionsSetActivateOrDeactivate check the same version.
	    	if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
	    		Notification.setVisibility(View.GONE);
	    	}
	        
	    	Power_On.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					powerOn();
				}
			});
	    	
	    	Power_Off.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkPasswordAndClose();
				}
		});
	    	
	
	    // Pauses the sound and stops detection before leaving, so nothing keeps listening behind
	    // the ringtone screen. The interstitial is shown only if the one loaded in onResume is
	    // ready.
	    Change_Ringtone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pauseRingSoundStartClickSound();
					
					pauseSoundAndStopRecord();
					try{
						Intent i = new Intent("com.valsaro.whistlephonefinder.ringone");
						startActivity(i);}catch(Exception e){
							Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
						}
					try{
						if(interstitialAd.isLoaded()){
						interstitialAd.show();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});	
	    
	    // Each option button below follows the same steps and differs only in the OptionName
	    // string it sets before opening the shared options action.
	    Repeat_Song.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MyBoolean.OptionName="repeat";
					
					pauseRingSoundStartClickSound();
					pauseSoundAndStopRecord();
					try{
						Intent i = new Intent("com.dorvenex.whistlephonefinder.Options");
						startActivity(i);}catch(Exception e){
							Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
						}
					try{
						if(interstitialAd.isLoaded()){
						interstitialAd.show();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});	
		
	    HeadPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyBoolean.OptionName="headphone";
			
				pauseRingSoundStartClickSound();
				pauseSoundAndStopRecord();
				try{
					Intent i = new Intent("com.dorvenex.whistlephonefinder.Options");
					startActivity(i);}catch(Exception e){
						Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
					}
				try{
					if(interstitialAd.isLoaded()){
					interstitialAd.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			});	
		
	    Password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyBoolean.OptionName="password";
				
				pauseRingSoundStartClickSound();
				pauseSoundAndStopRecord();
				try{
					Intent i = new Intent("com.dorvenex.whistlephonefinder.Options");
					startActivity(i);}catch(Exception e){
						Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
					}
				try{
					if(interstitialAd.isLoaded()){
					interstitialAd.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			});	
	    
	    // On API 17 and below only a toast is shown, but the interstitial is still offered.
	    Notification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
				MyBoolean.OptionName="notification";
			
				
				pauseRingSoundStartClickSound();
				pauseSoundAndStopRecord();
				try{
					Intent i = new Intent("com.dorvenex.whistlephonefinder.Options");
					startActivity(i);}catch(Exception e){
						Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
					}
				
				}else{
				Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.option_notification_not_available), Toast.LENGTH_SHORT).show();	
			}
				try{
					if(interstitialAd.isLoaded()){
					interstitialAd.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			});	
	    Screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyBoolean.OptionName="screen";
			
				
				pauseRingSoundStartClickSound();
				pauseSoundAndStopRecord();
				try{
					Intent i = new Intent("com.dorvenex.whistlephonefinder.Options");
					startActivity(i);}catch(Exception e){
						Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
					}
				try{
					if(interstitialAd.isLoaded()){
					interstitialAd.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			});	
	    
	    Call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyBoolean.OptionName="call";
			
				
				pauseRingSoundStartClickSound();
				pauseSoundAndStopRecord();
				try{
					Intent i = new Intent("com.dorvenex.whistlephonefinder.Options");
					startActivity(i);}catch(Exception e){
						Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
					}
				try{
					if(interstitialAd.isLoaded()){
					interstitialAd.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			});	
	    
	    
	    Reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyBoolean.OptionName="reset";
			
				
				pauseRingSoundStartClickSound();
				pauseSoundAndStopRecord();
				try{
					Intent i = new Intent("com.dorvenex.whistlephonefinder.Options");
					startActivity(i);}catch(Exception e){
						Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
					}
				try{
					if(interstitialAd.isLoaded()){
					interstitialAd.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			});	
	    
	    // The listener is created only when the call option was on at onCreate; powerOn passes
	    // this field to TelephonyManager.listen.
	    if(MyBoolean.isOptionCallOn){
	    phoneStateListener =new PhoneStateListener() {
			
	        @Override

	        public void onCallStateChanged(int state, String incomingNumber) {       

	            // Ringing and off hook both count as a call.
	            if (state == TelephonyManager.CALL_STATE_RINGING) {
	                isPhoneCalling = true;

	            } else if (state == TelephonyManager.CALL_STATE_IDLE) {

	                isPhoneCalling = false;

	            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

	                isPhoneCalling = true;

	            }
	            
	            // When the call ends, the pausing loop is removed and the screen option
	            // re-applied. When it starts, detection stops and runnable is posted, which keeps
	            // re-posting itself every 10 ms until removed.
	            if (!isPhoneCalling) {
	               
	            	
	            	checkScreenOption();
	            	try{
	            	handler.removeCallbacks(runnable);
	            	checkScreenOption();
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	      
	            } else if (isPhoneCalling) {
	            	stopRecordAndDetect();
	            	try{
	            	 handler.post(runnable);
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }           

	            super.onCallStateChanged(state, incomingNumber);
	    
	        }
	       
	    };      

	}
	    // Shows Power_On when the stored isMyServiceOn is false and Power_Off when it is true.
	    try {
			if (isMyServiceOn == false) {
				Power_On.setVisibility(View.VISIBLE);
				Power_Off.setVisibility(View.INVISIBLE);
			} else if (isMyServiceOn == true){
				Power_On.setVisibility(View.INVISIBLE);
				Power_Off.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
    }
    
    /**
     * Posts an ongoing notification whose tap opens the activity by its action name; powerOff
     * removes it with cancelAll.
     */
    public void showActivatedNotification() {
    	try {
			Intent i = new Intent("com.dorvenex.whistlephonefinder.MainActivity");
			PendingIntent pIntent = PendingIntent.getActivity(this, 545024, i, 0);
			
			NotificationCompat.Builder notificationBuilder= new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.android_head)
			.setColor(Color.parseColor("#8a8a8a"))
			.setContentTitle(getResources().getString(R.string.app_name))
			.setContentText(getResources().getString(R.string.activated))
			.setOngoing(true)
			.setContentIntent(pIntent);
			
			notificationManager = NotificationManagerCompat.from(this);
			notificationManager.notify(notificationId, notificationBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    // ----------------Here the recording and detection is implemented ------------//
    @Override
	public void onWhistleDetected() {
		// The work is posted with runOnUiThread, so it runs on the UI thread whichever thread
		// calls this listener method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Raises the music stream to its maximum with no flags, so no volume UI is shown.
				am.setStreamVolume(AudioManager.STREAM_MUSIC,
						am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		    	ring.start();
		    	try{
		    		// Looping is set after start and applies to the current playback: on with the
		    		// repeat option, off otherwise.
		    		if (MyBoolean.isOptionRepeatOn) {
		    			ring.setLooping(true);
		    		} else {
		    			ring.setLooping(false);
		    		}
		    	}catch(Exception e){e.printStackTrace();}
		    	
				}catch(Exception e){
					// If any step above throws, for example when ring is null, a new player on the
					// bundled police resource is created and started without looping.
					ring = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://com.dorvenex.whistlephonefinder/raw/police"));

					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					am.setStreamVolume(AudioManager.STREAM_MUSIC,
							am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			    	ring.start();
				}
			}
		});

	}
    
    /**
     * Rebuilds ring from the stored choice. A song_number of 1 means a stored URI string from the
     * "song" preferences; any other value means a raw resource named by the "ringtone"
     * preferences.
     */
    public void getSongName() {
		try {
			if (ring.isPlaying()) {
				ring.pause();
			}
			// The player that the new choice replaces is released.
			ring.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MyBoolean.settings_song = getSharedPreferences("song",Context.MODE_WORLD_READABLE);
			int whichSong = MyBoolean.settings_song.getInt("song_number",0);
			if (whichSong == 1) {
				
				MyBoolean.settings_song = getSharedPreferences("song",Context.MODE_WORLD_READABLE);
				// The literal "uri" is returned when no song is stored.
				String stringToUri = MyBoolean.settings_song.getString("song", "uri");
				MyBoolean.uriSound = Uri.parse(stringToUri);
				play(MainActivity.this,MyBoolean.uriSound);
				
			} else {
				try {
					MyBoolean.settings_ringtone = getSharedPreferences("ringtone",MODE_PRIVATE);

					MyBoolean.MySongName = MyBoolean.settings_ringtone.getString("ringtone", "police");
					ring = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://com.dorvenex.whistlephonefinder/raw/"+MyBoolean.MySongName));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any failure reading the preferences falls back to the bundled police resource.
			ring = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://com.dorvenex.whistlephonefinder/raw/police"));

		}
	}

	/**
	 * Builds a player for a URI and prepares it synchronously, so onWhistleDetected can call start
	 * directly; any failure falls back to the bundled police resource.
	 */
	private void play(Context context, Uri uri) {
		try {
			ring = new MediaPlayer();
			ring.setDataSource(context, uri);
			ring.prepare();
			

		} catch (Exception e) {
			ring = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://com.dorvenex.whistlephonefinder/raw/police"));

		}

	}

	public void startRecordAndDetect() {
			try {
				// This flag prevents a second recorder and detector pair from being started; a flag
				// restored from an ended process has no threads here, so they are started then. The
				// detector reads from the recorder it is given, so the recorder is started first.
				if (isStartRecordAndDetectOn == false || recorderThread == null) {
					recorderThread = new RecorderThread();
					recorderThread.start();
					detectorThread = new DetectorThread(recorderThread);
					// Registers this activity so the detector's whistle event reaches
					// onWhistleDetected.
					detectorThread.setOnSignalsDetectedListener(MainActivity.this);
					detectorThread.start();
					isStartRecordAndDetectOn = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

		/**
		 * Acts only while the flag is true; it asks the recorder and then the detector to stop and
		 * clears the flag, so the next startRecordAndDetect builds a new pair.
		 */
		public void stopRecordAndDetect() {
			try {
				if (isStartRecordAndDetectOn == true) {
					recorderThread.stopRecording();
					detectorThread.stopDetection();
					isStartRecordAndDetectOn = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only pauses ring if it is playing; no click sound is played here.
		 */
		public void pauseRingSoundStartClickSound(){
			try{
				if (ring.isPlaying()) {
					ring.pause();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}

		/**
		 * Chooses between starting and stopping detection. Powered off: nothing. Screen option
		 * off: start. Screen option on: start only when the screen is off, otherwise stop.
		 * Example: powered on, option on, isScreenOn true gives stopRecordAndDetect.
		 */
		public void checkScreenOption(){
			try{
				
				if(powerOnVar==true){
					if(MyBoolean.isOptionScreenOn==true){
						if (isScreenOn==false){
							startRecordAndDetect();
						}else{
							stopRecordAndDetect();
						}
					}else{
						startRecordAndDetect();
					}
				}
				
			}catch(Exception e){
				Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
			}
			
		}

		/**
		 * Sets each option icon to its "on" or plain drawable from the static MyBoolean flags; it
		 * is called from onResume after the options screen may have changed them.
		 */
		public void optionsSetActivateOrDeactivate(){
			try {
				if (MyBoolean.isOptionRepeatOn) {
					Repeat_Song.setImageResource(R.drawable.custom_repeat_on);
				} else {
					Repeat_Song.setImageResource(R.drawable.custom_repeat);
				}
				if (MyBoolean.isOptionHeadphoneOn==true) {
					HeadPhone.setImageResource(R.drawable.custom_headphone_on);
				} else {
					HeadPhone.setImageResource(R.drawable.custom_headphone);
				}
				if (MyBoolean.isOptionPasswordOn) {
					Password.setImageResource(R.drawable.custom_password_on);
				} else {
					Password.setImageResource(R.drawable.custom_password);
				}
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
				if (MyBoolean.isOptionNotificationOn) {
					Notification.setImageResource(R.drawable.custom_notification_on);
				} else {
					Notification.setImageResource(R.drawable.custom_notification);
				}
				}
				if (MyBoolean.isOptionScreenOn) {
					Screen.setImageResource(R.drawable.custom_screen_on);
				} else {
					Screen.setImageResource(R.drawable.custom_screen);
				}
				if (MyBoolean.isOptionCallOn) {
					Call.setImageResource(R.drawable.custom_call_on);
				} else {
					Call.setImageResource(R.drawable.custom_call);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Writes every option and state flag to the "options" preferences. commit writes
		 * synchronously, so the values are stored before powerOff ends the process. isMyServiceOn
		 * is stored under the key "your_int_key".
		 */
		public void saveOptionsActivation() {
			try {
				options = getSharedPreferences("options", 
			    		Context.MODE_PRIVATE);
			    SharedPreferences.Editor options_editor = options.edit();
			    options_editor.putBoolean("option_reset_key", MyBoolean.isResetOn);
				options_editor.putBoolean("option_repeat_key", MyBoolean.isOptionRepeatOn);
				options_editor.putBoolean("option_headphone_key", MyBoolean.isOptionHeadphoneOn);
				options_editor.putBoolean("option_password_key", MyBoolean.isOptionPasswordOn);
				options_editor.putBoolean("option_notification_key", MyBoolean.isOptionNotificationOn);
				options_editor.putBoolean("option_screen_key", MyBoolean.isOptionScreenOn);
				options_editor.putBoolean("option_call_key", MyBoolean.isOptionCallOn);
				options_editor.putBoolean("set_password_boolean", MyBoolean.SetPasswordBoolean);
				options_editor.putBoolean("password_right_key", MyBoolean.PasswordRight);
				options_editor.putInt("app_password", MyBoolean.AppPassword);
				options_editor.putBoolean("is_start_record_and_detect_on", isStartRecordAndDetectOn);
				options_editor.putBoolean("power_on_var", powerOnVar);
				options_editor.putBoolean("is_on_destroy_called", isOnDestroyCalled);
				options_editor.putBoolean("restart_configuration", reStartConfiguration);
				options_editor.putBoolean("your_int_key", isMyServiceOn);
				options_editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the values saveOptionsActivation writes; on first run every flag is false and
		 * AppPassword is 0.
		 */
		public void getOptionsActivation() {
			try {
				options = getSharedPreferences("options", 
						Context.MODE_PRIVATE);
				MyBoolean.isResetOn = options.getBoolean("option_reset_key", false);
				MyBoolean.isOptionRepeatOn = options.getBoolean	("option_repeat_key", false);
				MyBoolean.isOptionHeadphoneOn = options.getBoolean("option_headphone_key", false);
				MyBoolean.isOptionPasswordOn = options.getBoolean("option_password_key", false);
				MyBoolean.isOptionNotificationOn = options.getBoolean("option_notification_key", false);
				MyBoolean.isOptionScreenOn = options.getBoolean("option_screen_key", false);
				MyBoolean.isOptionCallOn = options.getBoolean("option_call_key", false);
				MyBoolean.SetPasswordBoolean = options.getBoolean("set_password_boolean", false);
				MyBoolean.PasswordRight = options.getBoolean("password_right_key", false);
				MyBoolean.AppPassword = options.getInt("app_password", 0);
				isStartRecordAndDetectOn = options.getBoolean("is_start_record_and_detect_on", false);
				powerOnVar = options.getBoolean("power_on_var", false);
				isOnDestroyCalled = options.getBoolean("is_on_destroy_called", false);
				reStartConfiguration = options.getBoolean("restart_configuration", false);
				isMyServiceOn = options.getBoolean("your_int_key", false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    
    /**
     * Turns listening mode on. The task goes to the background first, then flags are set, the
     * power buttons swapped, the loops and notification started and detection applied.
     */
    public void powerOn(){
    	 try{
			 moveTaskToBack(true);}catch(Exception e){e.printStackTrace();}
 			powerOnVar = true;
 			isMyServiceOn = false;
 		    try{
 		    click_1.start();}catch(Exception e){e.printStackTrace();}
 
 			Power_On.setVisibility(View.INVISIBLE);
 			Power_Off.setVisibility(View.VISIBLE);
 			
 			try {
 			
 				// Registers onNotice for local "Msg" broadcasts; a notification message then
 				// starts runnable_start_timer.
 				LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, new IntentFilter("Msg"));
 				handlerForEver.post(runnableForEver);
 				Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.activated), Toast.LENGTH_SHORT).show();
 			} catch (Exception e) {
 				Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
 			}
 			
 			try {
				showActivatedNotification();
			} catch (Exception e) {
				e.printStackTrace();
			}
 			
 			// Runs after powerOnVar is true; with the screen option on and isScreenOn still true,
 			// detection stays off until a SCREEN_OFF broadcast.
 			checkScreenOption();
 			saveOptionsActivation();
 			try{
 			 TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		        if(mgr != null) {    
		            mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE); 
		       
		        }}catch(Exception e){e.printStackTrace();}
 		
 		}
    
    
    /**
     * The password dialog is opened only when both the password option is on and a password is
     * set; otherwise powerOff runs at once. onResume powers off when MyBoolean.PasswordRight is
     * true.
     */
    public void checkPasswordAndClose(){
        if(MyBoolean.isOptionPasswordOn==true){
        	
        	if(MyBoolean.SetPasswordBoolean==true){

        		try{
        	Intent i = new Intent("com.dorvenex.whistlephonefinder.PasswordDialogCkeck");
        	startActivity(i);}catch(Exception e){
        		Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
        	}	
        	} else {
        		powerOff();
        	}
        	}else {
        	
        		powerOff();
        }
       
     		
     		}
    
    /**
     * Turns listening mode off and ends the process. Flags are cleared and saved before the loops
     * stop, so a later launch starts powered off.
     */
    public void powerOff(){
    	try {
			stopService(new Intent(MainActivity.this, MyHeadService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		powerOnVar = false;
		isMyServiceOn = false;
		stopRecordAndDetect();
		saveOptionsActivation();
		try {
			 moveTaskToBack(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		try {
			
			NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			// Removes the pending runs of all three self-reposting runnables, since each would
			// otherwise keep posting itself.
			handlerForEver.removeCallbacks(runnableForEver);
			handler.removeCallbacks(runnable);
			handler_start_timer.removeCallbacks(runnable_start_timer);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// On reset, the preferences just saved are cleared, so the next getOptionsActivation
			// returns every default.
			if(MyBoolean.isResetOn){MyBoolean.isResetOn = false;
				options.edit().clear().commit();
			}
			
		} catch (Exception e1) {
			
		}
		Toast.makeText(MainActivity.this, ""+getResources().getString(R.string.deactivated), Toast.LENGTH_SHORT).show();
		try {
			
			// A single one-second timer: onFinish runs after about 1000 ms, releases both players,
			// finishes the activity and kills the process.
			CountDownTimer = new CountDownTimer(1000, 1000) {

				public void onTick(long millisUntilFinished) {
					

				}

				public void onFinish() {
					try{
						click_1.release();
						ring.release();}catch(Exception e){
						e.printStackTrace();	
						}
					
					finish();
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
	 
	 
     /**
      * Local receiver for "Msg"; it starts the five-second pause only when the notification option
      * is on.
      */
     private BroadcastReceiver onNotice = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			if(MyBoolean.isOptionNotificationOn){
    				handler_start_timer.post(runnable_start_timer);
    			}
    		
    		}
    	      };

    	    /**
    	     * Screen on/off receiver; it acts only with the screen option on. Detection is stopped
    	     * on either event, so on SCREEN_OFF checkScreenOption starts a fresh pair, while on
    	     * SCREEN_ON the sound is also paused.
    	     */
    	    BroadcastReceiver mybroadcast = new BroadcastReceiver() { 
    	    	  @Override
    	    	  public void onReceive(Context context, Intent intent) { 
    	    		  
    	    		 
    	    			  if(MyBoolean.isOptionScreenOn){
    	    			stopRecordAndDetect();
    	    			  if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
    	    				  isScreenOn = true;
    	    				  try {
    	    						if (ring.isPlaying()) {
    	    							ring.pause();
    	    						}
    	    					} catch (Exception e) {
    	    						e.printStackTrace();
    	    					}
    	    	    			  try {
									stopRecordAndDetect();
								} catch (Exception e) {
									e.printStackTrace();
								}
    	    			  }else       
    	    			   if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
    	    				   isScreenOn = false;
    	    				   
    	    				   try {
								checkScreenOption();
									
								
							} catch (Exception e) {
								e.printStackTrace();
							}
    	    				   
    	    			  }
    	    			  }
    	    	  }
    	    	};

    	    /**
    	     * Self-reposting one-second loop started by powerOn and removed by powerOff.
    	     */
    	    private Runnable runnableForEver = new Runnable() {

    	    		@Override
    	    		public void run() {
    	    			// The screen receiver is registered once, on the first run after powerOn.
    	    			if (isMyServiceOn == false) {
    	    			try {
    	    				registerReceiver(mybroadcast,
    	    						new IntentFilter(Intent.ACTION_SCREEN_ON));
    	    				registerReceiver(mybroadcast,
    	    						new IntentFilter(Intent.ACTION_SCREEN_OFF));
    	    			} catch (Exception e) {
    	    				e.printStackTrace();
    	    			}
    	    			}
    	    			isMyServiceOn = true;

    	    			try {
    	    				// With the headphone option on and a wired headset in, the audio mode
    	    				// is set to in-call with the speakerphone on.
    	    				if (MyBoolean.isOptionHeadphoneOn == true&&audioManager.isWiredHeadsetOn()) {
    	    						audioManager.setMode(AudioManager.MODE_IN_CALL);
    	    						audioManager.setSpeakerphoneOn(true);
    	    					Toast.makeText(MainActivity.this, "Option Headphone = True & isWiredHeadsetOn = true",Toast.LENGTH_SHORT).show();
    	    				}
    	    			} catch (Exception e) {
    	    				e.printStackTrace();
    	    			}

    	    			// Starts MyHeadService when ring begins playing and stops it when playback
    	    			// ends; isPopUpShow limits this to once per change.
    	    			try {
    	    				if (ring.isPlaying()) {

    	    					if (isPopUpShow == false) {
    	    						isPopUpShow = true;
    	    						startService(new Intent(MainActivity.this,MyHeadService.class));
    	    				}
    	    				} else if (!ring.isPlaying()) {
    	    					if (isPopUpShow == true) {
    	    						isPopUpShow = false;
    	    						stopService(new Intent(MainActivity.this,MyHeadService.class));
    	    			}
    	    				}
    	    			} catch (Exception e) {
    	    				e.printStackTrace();
    	    			}

    	    			// Runs again after 1000 ms until powerOff removes it.
    	    			handlerForEver.postDelayed(runnableForEver, 1000);
    	    		}
    	    	};
    	    	
    	    	// Keeps the ringtone paused and detection stopped while a call is active
    	    	private Runnable runnable = new Runnable() {

    	    		@Override
    	    		public void run() {
    	    			try {
    	    				if (ring.isPlaying()) {
    	    					ring.pause();
    	    				}
    	    			} catch (Exception e) {
    	    				e.printStackTrace();
    	    			}

    	    			try {
							stopRecordAndDetect();
						} catch (Exception e) {
							e.printStackTrace();
						}

    	    			// Re-posts every 10 ms, so a sound started during the call is paused
    	    			// within one tick.
    	    			handler.postDelayed(runnable, 10);
    	    		}

    	    	};
    	    	
    	    	// Keeps detection stopped for 50 ticks of 100 ms after a notification, then re-checks the screen option
    	    	private Runnable runnable_start_timer = new Runnable() {

    	    		@Override
    	    		public void run() {
    	    			// The first run is posted at once, so the 50th run, about 49 × 100 ms =
    	    			// 4.9 s later, resets the counter and re-checks the screen option instead
    	    			// of pausing.
    	    			counter++;
    	    			try {
							if(counter==50){
								counter=0;
								checkScreenOption();
								  // Removes any other pending copy of this runnable, then returns
								  // without re-posting.
								  handler_start_timer.removeCallbacks(runnable_start_timer);
								return;
							}
							
						} catch (Exception e2) {
							e2.printStackTrace();
						}
    	    			
    	    			try {
    					if (ring.isPlaying()) {
							ring.pause();
						}
						stopRecordAndDetect();
						} catch (Exception e) {
							e.printStackTrace();
						}
    	    			
    	    			
    	    			handler_start_timer.postDelayed(runnable_start_timer, 100);
    	    		}

    	    	};

    	    	/**
    	    	 * Used by each option button before leaving: pauses ring if playing, then stops
    	    	 * detection.
    	    	 */
    	    	public void pauseSoundAndStopRecord(){
    	    		
    	    		try{
    	    		if (ring.isPlaying()){ring.pause();}
    	    		}catch(Exception e){e.printStackTrace();
    	    		}	
    	    		
    	    		stopRecordAndDetect();
    	    	
    	    	}

    	    	@Override
    	    	protected void onResume() {
    	    		super.onResume();
    	    		// A new interstitial is created and loaded on each resume; the option buttons
    	    		// show it if it has loaded.
    	    		interstitialAd = new InterstitialAd(this);
    	    		interstitialAd.setAdUnitId(getString(R.string.admob_full));
    	    		try{
    	    		 AdRequest adRequest = new AdRequest.Builder().build();
    	          	interstitialAd.loadAd(adRequest);
    	    		}catch(Exception e){
    	    			e.printStackTrace();
    	    		}
    	    			try {
    	    				// Turns the notification option off and saves when MyBoolean reports
    	    				// notification access is not enabled.
    	    				if (MyBoolean.isNotificationAccessEnabled == false && MyBoolean.isOptionNotificationOn == true) {
    	    					MyBoolean.isOptionNotificationOn = false;
    	    					optionsSetActivateOrDeactivate(); 
    	    					saveOptionsActivation();
    	    				}
    	    			} catch (Exception e) {
    	    				e.printStackTrace();
    	    			}

    	    		// A correct password sets PasswordRight; it is cleared before powerOff so it
    	    		// is not acted on twice. During a reset this step is skipped and the reset
    	    		// path below handles shutdown.
    	    		if (MyBoolean.PasswordRight == true && MyBoolean.isResetOn == false) {
    	    			MyBoolean.PasswordRight = false;
    	    			powerOff();
    	    		}

    	    		if (reStartConfiguration == true) {
    	    			powerOn();
    	    			reStartConfiguration = false;
    	    			saveOptionsActivation();
    	    		}

    	    		// After a relaunch scheduled by onDestroy, listening mode is turned back on
    	    		// and the home screen is shown.
    	    		if (isOnDestroyCalled == true) {
    	    			 powerOn();
    	    			 Intent i = new Intent();  
    	    		        i.setAction(Intent.ACTION_MAIN);
    	    		        i.addCategory(Intent.CATEGORY_HOME);
    	    		        startActivity(i); 
    	    		        isOnDestroyCalled=false;
    	    		        saveOptionsActivation();
    	    		}

    	    		// Options were changed elsewhere: the current flags are saved and detection is
    	    		// re-applied.
    	    		if (MyBoolean.stopAndStartRecordAndDetect==true) {
    	    			try {
    	    				saveOptionsActivation();
    	    			} catch (Exception e) {
    	    				e.printStackTrace();
    	    			}
    	    			    MyBoolean.stopAndStartRecordAndDetect=false;
    	    				checkScreenOption();
    	    			}
    	    		

    	    		if(MyBoolean.returnSongName == true){
    	    			MyBoolean.returnSongName = false;
    	    			getSongName();
    	    		}
    	    		
    	    		optionsSetActivateOrDeactivate(); 
    	    		
    	    		// Restart or reset: reStartConfiguration is set before powerOff so that
    	    		// powerOff's save keeps it, unless the reset path clears the preferences.
    	    		// Splash is scheduled 5000 ms ahead with an RTC alarm, then powerOff ends the
    	    		// process after about one second.
    	    		if (MyBoolean.reStart == true || MyBoolean.isResetOn == true) {
    	    			  if(powerOnVar==true){reStartConfiguration = true;}
    	    				MyBoolean.reStart = false;
    	    				Intent mStartActivity=new Intent(MainActivity.this, Splash.class);
    	    				     int mPendingIntentId = 7812846;
    	    				     PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId,mStartActivity,
    	    				                              PendingIntent.FLAG_CANCEL_CURRENT);
    	    				      AlarmManager mgr = (AlarmManager)MainActivity.this.getSystemService(MainActivity.this.ALARM_SERVICE);
    	    				      mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mPendingIntent);
    	    				    
    	    				powerOff();
    	    					
    	    			}
    	    		
    	    	}

    	    	/**
    	    	 * Saves state; while powered on, it schedules Splash 5000 ms ahead and sets
    	    	 * isOnDestroyCalled before powerOff, so that powerOff's save stores it for the
    	    	 * next onResume.
    	    	 */
    	    	@Override
				protected void onDestroy() {
					super.onDestroy();
					
					try {
						saveOptionsActivation();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					
					
					if(powerOnVar==true){
						try{
							Intent mStartActivity=new Intent(MainActivity.this, Splash.class);
						     // A different request code from the one in onResume, so
						     // FLAG_CANCEL_CURRENT here does not replace that alarm's
						     // PendingIntent.
						     int mPendingIntentId = 7852846;
						     PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId,mStartActivity,
						                              PendingIntent.FLAG_CANCEL_CURRENT);
						      AlarmManager mgr = (AlarmManager)MainActivity.this.getSystemService(MainActivity.this.ALARM_SERVICE);
						      mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, mPendingIntent);
						      isOnDestroyCalled=true;
						
							powerOff();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				} 

    	    /**
    	     * Loads the banner ad in the layout; any failure is ignored.
    	     */
    	    public void adView(){
      			try{
    	        AdView adView = (AdView) findViewById(R.id.adView);
    	        
    	               AdRequest adRequest = new AdRequest.Builder().build();

    	               adView.loadAd(adRequest);
    	      
    		}catch(Exception e){
    			
    		}
    		}
    
    /**
     * The first Back press, with repeat count 0, opens the home screen and is consumed, so the
     * activity is not finished; other keys use the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				return true;
			}

		} catch (Exception e) {
		}

    	return super.onKeyDown(keyCode, event);                  
    }
  
}
