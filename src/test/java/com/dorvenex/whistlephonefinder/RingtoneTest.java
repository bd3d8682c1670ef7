/*
 * Tests the ringtone screen: choosing a built-in sound, previewing sounds, and picking one from
 * the device's audio library. Each choice is checked by what the main screen's player is given on
 * the next whistle. AppTestBase makes every media source last ten minutes, so playback state stays
 * readable.
 */
package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import com.valsaro.whistlephonefinder.ringone;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The ringtone screen, and what a whistle then rings. */
public class RingtoneTest extends AppTestBase {

	/**
	 * Built-in sounds are addressed by this resource URI prefix followed by the raw resource name.
	 */
	static final String RAW = "android.resource://com.dorvenex.whistlephonefinder/raw/";

	/**
	 * Rings as a detected whistle would, then checks that the player plays and that its data
	 * source matches the given URI.
	 */
	void assertWhistleRings(String uri) {
		main.get().onWhistleDetected();
		idle(Duration.ZERO);
		assertTrue(MainActivity.ring.isPlaying());
		assertEquals(DataSource.toDataSource(context, Uri.parse(uri)), shadowOf(MainActivity.ring).getDataSource());
	}

	@Test
	public void theSavedRingtoneRingsAfterARelaunch() throws Exception {
		launch(new Intent());
		// Ring6 is chosen, then killProcess resets all static state, so after the relaunch the dog
		// sound can only come from what was saved.
		back(chooseFrom(open(main, R.id.Change_Ringtone), R.id.Ring6), main);
		killProcess();
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		assertWhistleRings(RAW + "dog");
	}

	/**
	 * Clicks a sound's row and expects the change toast and the screen to finish.
	 */
	ActivityController<Activity> chooseFrom(ActivityController<Activity> ringtones, int viewId) {
		click(ringtones.get(), viewId);
		assertEquals(context.getString(R.string.ringtone_changed), ShadowToast.getTextOfLatestToast());
		assertTrue(ringtones.get().isFinishing());
		return ringtones;
	}

	@Test
	public void aPreviewPlaysAndStopsAndAReplacedPlayerIsReleased() throws Exception {
		launch(new Intent());
		Activity ringtones = open(main, R.id.Change_Ringtone).get();
		// Starting a preview swaps its icon to stop. After Ring5's button both icons show start,
		// and the player left at that point must end (state END) when Ring5 is pressed again and a
		// new preview plays.
		click(ringtones, R.id.Ring3_Start);
		assertEquals(R.drawable.stop_ringtone_listen, icon(ringtones, R.id.Ring3_Start));
		click(ringtones, R.id.Ring5_Start);
		assertEquals(R.drawable.start_ringtone_listen, icon(ringtones, R.id.Ring3_Start));
		assertEquals(R.drawable.start_ringtone_listen, icon(ringtones, R.id.Ring5_Start));
		MediaPlayer paused = preview(ringtones);
		click(ringtones, R.id.Ring5_Start);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
		assertTrue(preview(ringtones).isPlaying());
	}

	/**
	 * Reads the screen's private Ringtone player field by reflection.
	 */
	static MediaPlayer preview(Activity ringtones) throws Exception {
		Field player = ringone.class.getDeclaredField("Ringtone");
		player.setAccessible(true);
		return (MediaPlayer) player.get(ringtones);
	}

	@Test
	public void aChosenBuiltInSoundAndThenAPickedOneRing() {
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		back(chooseFrom(open(main, R.id.Change_Ringtone), R.id.Ring2), main);
		assertWhistleRings(RAW + "cat");

		ActivityController<Activity> ringtones = open(main, R.id.Change_Ringtone);
		// The library choice starts an ACTION_PICK, and the test returns a media-store audio URI
		// with id 7 as its result.
		click(ringtones.get(), R.id.ChooseFromMobileRings);
		Intent pick = shadowOf(ringtones.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(ringtones.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		back(ringtones, main);
		assertWhistleRings(picked.toString());
	}
}
