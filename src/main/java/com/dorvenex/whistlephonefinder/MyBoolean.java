package com.dorvenex.whistlephonefinder;

import android.content.SharedPreferences;
import android.net.Uri;

/**
 * State that every screen shares through static fields.
 */
public class MyBoolean {

	public static String OptionName, MySongName;

	/**
	 * These live only as long as the process. A new process starts them at false, 0 or null,
	 * except returnSongName.
	 */
	public static boolean isOptionRepeatOn, isOptionHeadphoneOn, isOptionPasswordOn, isOptionNotificationOn,
		isOptionScreenOn, isOptionCallOn, isResetOn, SetPasswordBoolean, PasswordRight, reStart,
		stopAndStartRecordAndDetect, isNotificationAccessEnabled;

	/**
	 * Starts true so that MainActivity's first onResume after a start loads the saved ringtone.
	 */
	public static boolean returnSongName = true;

	public static int AppPassword;

	public static Uri uriSound;

	public static SharedPreferences settings_song, settings_ringtone;
}
