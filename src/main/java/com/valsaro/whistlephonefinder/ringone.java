/*
 * Lets the user choose the alert sound, either one of seven bundled clips or an audio item picked
 * from the device, and preview the bundled clips before choosing. A bundled choice stores its name
 * in the "ringtone" preferences and sets "song_number" to 0 in the "song" preferences. A device
 * choice stores the item's URI string in "song" and sets "song_number" to 1. Either choice sets
 * MyBoolean.returnSongName and closes the screen. A single MediaPlayer field is shared by all
 * seven preview buttons and pauseSound, so at most one preview plays at a time. A banner ad and an
 * interstitial ad are loaded in onCreate, and the interstitial is shown in onDestroy if it has
 * loaded by then.
 */
package com.valsaro.whistlephonefinder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenex.whistlephonefinder.MyBoolean;
import com.dorvenex.whistlephonefinder.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ringone extends Activity {

	/**
	 * Ring1 to Ring7 choose a clip and Ring1_Start to Ring7_Start preview it, paired by number;
	 * the remaining two labels are the device picker and the title.
	 */
	TextView Ring1, Ring2, Ring3, Ring4, Ring5, Ring6, Ring7, ChooseFromMobileRings, ChangRingtoneTitle;

	ImageView Ring1_Start, Ring2_Start, Ring3_Start, Ring4_Start, Ring5_Start, Ring6_Start, Ring7_Start;

	/**
	 * The one preview player, replaced on every preview start and released in onDestroy.
	 */
	MediaPlayer Ringtone;

	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_ringtone);

		adView();

		// Loaded once and applied to all nine labels below.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "hamah.ttf");

		// Created but not started, so the first preview tap finds isPlaying() false and has a
		// player to release before building its own.
		Ringtone = MediaPlayer.create(this, R.raw.police);

		Ring1 = (TextView) findViewById(R.id.Ring1);
		Ring2 = (TextView) findViewById(R.id.Ring2);
		Ring3 = (TextView) findViewById(R.id.Ring3);
		Ring4 = (TextView) findViewById(R.id.Ring4);
		Ring5 = (TextView) findViewById(R.id.Ring5);
		Ring6 = (TextView) findViewById(R.id.Ring6);
		Ring7 = (TextView) findViewById(R.id.Ring7);
		ChooseFromMobileRings = (TextView) findViewById(R.id.ChooseFromMobileRings);
		ChangRingtoneTitle = (TextView) findViewById(R.id.ChangRingtoneTitle);

		Ring1_Start = (ImageView) findViewById(R.id.Ring1_Start);
		Ring2_Start = (ImageView) findViewById(R.id.Ring2_Start);
		Ring3_Start = (ImageView) findViewById(R.id.Ring3_Start);
		Ring4_Start = (ImageView) findViewById(R.id.Ring4_Start);
		Ring5_Start = (ImageView) findViewById(R.id.Ring5_Start);
		Ring6_Start = (ImageView) findViewById(R.id.Ring6_Start);
		Ring7_Start = (ImageView) findViewById(R.id.Ring7_Start);

		Ring1.setTypeface(typeFace);
		Ring2.setTypeface(typeFace);
		Ring3.setTypeface(typeFace);
		Ring4.setTypeface(typeFace);
		Ring5.setTypeface(typeFace);
		Ring6.setTypeface(typeFace);
		Ring7.setTypeface(typeFace);
		ChooseFromMobileRings.setTypeface(typeFace);
		ChangRingtoneTitle.setTypeface(typeFace);

		try {// raise the media stream to its maximum volume
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each of the seven choice handlers follows this path: set the shared name, save it with
		// saveSongName (which also sets song_number to 0), toast, raise returnSongName, then
		// close. Each name string matches the raw resource its preview button plays, for example
		// "police" with R.raw.police.
		Ring1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyBoolean.MySongName = "police";
					saveSongName();
					Toast.makeText(ringone.this, getString(R.string.ringtone_changed) + "", Toast.LENGTH_SHORT).show();
					MyBoolean.returnSongName = true;
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The check is against whatever clip is playing, not this button's clip. With the cat clip
		// playing, a first tap here only pauses it and resets all icons, and a second tap starts
		// the police clip. Looping is turned on, so a preview runs until paused or the screen is
		// destroyed.
		Ring1_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Ringtone.isPlaying()) {
						pauseSound();
					} else {
						// The old player is released, and a fresh one is built for this clip and
						// replaces the field, so the next isPlaying() check and pauseSound() act
						// on this clip.
						Ringtone.release();
						Ringtone = MediaPlayer.create(ringone.this, R.raw.police);
						Ringtone.start();
						Ringtone.setLooping(true);
						Ring1_Start.setImageResource(R.drawable.stop_ringtone_listen);
					}

				} catch (Exception e) {
					// Any failure while toggling, such as a player that could not be built, ends
					// in this generic toast and not a crash.
					Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Ring2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyBoolean.MySongName = "cat";
					saveSongName();
					Toast.makeText(ringone.this, getString(R.string.ringtone_changed) + "", Toast.LENGTH_SHORT).show();
					MyBoolean.returnSongName = true;
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Same toggle as Ring1_Start, for the cat clip.
		Ring2_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Ringtone.isPlaying()) {
						pauseSound();
					} else {
						Ringtone.release();
						Ringtone = MediaPlayer.create(ringone.this, R.raw.cat);
						Ringtone.start();
						Ringtone.setLooping(true);
						Ring2_Start.setImageResource(R.drawable.stop_ringtone_listen);
					}

				} catch (Exception e) {
					Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Ring3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyBoolean.MySongName = "birds";
					saveSongName();
					Toast.makeText(ringone.this, getString(R.string.ringtone_changed) + "", Toast.LENGTH_SHORT).show();
					MyBoolean.returnSongName = true;
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Same toggle, for the birds clip; Ring4_Start to Ring7_Start repeat it for alarm, noise,
		// dog and rooster.
		Ring3_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Ringtone.isPlaying()) {
						pauseSound();
					} else {
						Ringtone.release();
						Ringtone = MediaPlayer.create(ringone.this, R.raw.birds);
						Ringtone.start();
						Ringtone.setLooping(true);
						Ring3_Start.setImageResource(R.drawable.stop_ringtone_listen);
					}

				} catch (Exception e) {
					Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Ring4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyBoolean.MySongName = "alarm";
					saveSongName();
					Toast.makeText(ringone.this, getString(R.string.ringtone_changed) + "", Toast.LENGTH_SHORT).show();
					MyBoolean.returnSongName = true;
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Ring4_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Ringtone.isPlaying()) {
						pauseSound();
					} else {
						Ringtone.release();
						Ringtone = MediaPlayer.create(ringone.this, R.raw.alarm);
						Ringtone.start();
						Ringtone.setLooping(true);
						Ring4_Start.setImageResource(R.drawable.stop_ringtone_listen);
					}

				} catch (Exception e) {
					Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Ring5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyBoolean.MySongName = "noise";
					saveSongName();
					Toast.makeText(ringone.this, getString(R.string.ringtone_changed) + "", Toast.LENGTH_SHORT).show();
					MyBoolean.returnSongName = true;
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Ring5_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Ringtone.isPlaying()) {
						pauseSound();
					} else {
						Ringtone.release();
						Ringtone = MediaPlayer.create(ringone.this, R.raw.noise);
						Ringtone.start();
						Ringtone.setLooping(true);
						Ring5_Start.setImageResource(R.drawable.stop_ringtone_listen);
					}
				} catch (Exception e) {
					Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Ring6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyBoolean.MySongName = "dog";
					saveSongName();
					Toast.makeText(ringone.this, getString(R.string.ringtone_changed) + "", Toast.LENGTH_SHORT).show();
					MyBoolean.returnSongName = true;
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Ring6_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Ringtone.isPlaying()) {
						pauseSound();
					} else {
						Ringtone.release();
						Ringtone = MediaPlayer.create(ringone.this, R.raw.dog);
						Ringtone.start();
						Ringtone.setLooping(true);
						Ring6_Start.setImageResource(R.drawable.stop_ringtone_listen);
					}

				} catch (Exception e) {
					Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});

		Ring7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MyBoolean.MySongName = "rooster";
					saveSongName();
					Toast.makeText(ringone.this, getString(R.string.ringtone_changed) + "", Toast.LENGTH_SHORT).show();
					MyBoolean.returnSongName = true;
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Ring7_Start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Ringtone.isPlaying()) {
						pauseSound();
					} else {
						Ringtone.release();
						Ringtone = MediaPlayer.create(ringone.this, R.raw.rooster);
						Ringtone.start();
						Ringtone.setLooping(true);
						Ring7_Start.setImageResource(R.drawable.stop_ringtone_listen);
					}

				} catch (Exception e) {
					Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Opens the system picker over external audio; request code 10 is the value
		// onActivityResult checks for.
		ChooseFromMobileRings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 10);
				} catch (Exception e) {
					Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Created and loaded here so it has the whole visit to this screen to finish loading
		// before onDestroy tries to show it.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_full));

		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with request code 10 is handled. A cancelled picker leaves the
		// saved settings unchanged and the screen open.
		if (resultCode == RESULT_OK && requestCode == 10) {
			// The URI is kept in the shared field first because saveSongFromMobileName reads it
			// from there.
			MyBoolean.uriSound = data.getData();
			saveSongFromMobileName();

			Toast.makeText(ringone.this, getString(R.string.ringtone_changed) + "", Toast.LENGTH_SHORT).show();
			MyBoolean.returnSongName = true;
			finish();

		}
	}

	/**
	 * Saves a device pick: the URI string under "song", plus song_number 1, in contrast to the 0
	 * that changeWhichSong writes for a bundled pick. commit() writes synchronously, so the values
	 * are stored before finish() runs in the caller.
	 */
	public void saveSongFromMobileName() {
		try {
			MyBoolean.settings_song = getSharedPreferences("song", MODE_WORLD_READABLE);
			SharedPreferences.Editor editor_song = MyBoolean.settings_song.edit();
			String uriToString = MyBoolean.uriSound.toString();
			editor_song.putString("song", uriToString);
			editor_song.putInt("song_number", 1);
			editor_song.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a bundled pick and then marks the bundled source as current. The two steps sit in
	 * separate try blocks, so song_number is still reset to 0 even if writing the name fails.
	 */
	public void saveSongName() {
		try {
			MyBoolean.settings_ringtone = getSharedPreferences("ringtone", MODE_PRIVATE);
			SharedPreferences.Editor editor_ringtone = MyBoolean.settings_ringtone.edit();
			editor_ringtone.putString("ringtone", MyBoolean.MySongName);
			editor_ringtone.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			changeWhichSong();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only song_number is rewritten; the URI stored under "song" by an earlier device pick is left
	 * in place.
	 */
	public void changeWhichSong() {
		try {
			MyBoolean.settings_song = getSharedPreferences("song", MODE_WORLD_READABLE);
			SharedPreferences.Editor editor_song = MyBoolean.settings_song.edit();
			editor_song.putInt("song_number", 0);
			editor_song.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses without releasing, so the next preview tap can release this player and build a new
	 * one. All seven icons are reset because the class does not record which button started the
	 * current clip.
	 */
	public void pauseSound() {
		try {
			Ringtone.pause();
			Ring1_Start.setImageResource(R.drawable.start_ringtone_listen);
			Ring2_Start.setImageResource(R.drawable.start_ringtone_listen);
			Ring3_Start.setImageResource(R.drawable.start_ringtone_listen);
			Ring4_Start.setImageResource(R.drawable.start_ringtone_listen);
			Ring5_Start.setImageResource(R.drawable.start_ringtone_listen);
			Ring6_Start.setImageResource(R.drawable.start_ringtone_listen);
			Ring7_Start.setImageResource(R.drawable.start_ringtone_listen);
		} catch (Exception e) {
			Toast.makeText(ringone.this, "" + getResources().getString(R.string.toast_wrong), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on every pause, including the one caused by finish() after a choice, so the shared flag
	 * is set whenever this screen loses the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MyBoolean.stopAndStartRecordAndDetect = true;
	}

	/**
	 * The player is released before the ad step, so a preview cannot keep playing behind the
	 * interstitial. The interstitial appears only if loading finished while the screen was open;
	 * otherwise nothing is shown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Ringtone.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the banner in the layout's adView; any exception is swallowed, so a missing view or ad
	 * failure leaves the screen working without a banner.
	 */
	public void adView() {
		try {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}
	}
}
