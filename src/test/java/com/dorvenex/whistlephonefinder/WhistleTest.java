/*
 * Exercises detection with AppTestBase's microphone source, which plays a 2 kHz tone for as many
 * frames as whistleFrames holds. A held whistle rings at full music volume and a short one rings
 * nothing. Power on works again after a process restart, and power off ends the threads and the
 * notification and saves the state.
 */
package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Power on, whistle, the phone rings; power off. */
public class WhistleTest extends AppTestBase {

	@Test
	public void aHeldWhistleRingsAtFullVolumeAndTheHeadPausesIt() throws Exception {
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		// Integer.MAX_VALUE frames keep the tone on for the rest of the test, far past the five
		// frames in a row that DetectorThread needs.
		whistleFrames.set(Integer.MAX_VALUE);
		assertTrue(rings());
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Repeat is off by default, so the ring plays once without looping.
		assertFalse(MainActivity.ring.isLooping());

		// A second later the main screen has started MyHeadService; the test builds it and clicks
		// the last view it added to the window manager, which stops the ring.
		idle(Duration.ofSeconds(1));
		Intent head = shadowOf(context).getNextStartedService();
		assertEquals(MyHeadService.class.getName(), head.getComponent().getClassName());
		MyHeadService service = Robolectric.buildService(MyHeadService.class, head).create().get();
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		View chatHead = windows.getViews().get(windows.getViews().size() - 1);
		chatHead.performClick();
		assertFalse(MainActivity.ring.isPlaying());
	}

	@Test
	public void detectionStartsAgainAfterTheSystemEndedTheProcess() throws Exception {
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		// Threads and static state are reset as they are in a new process, so powering on again
		// must start both threads anew.
		killProcess();
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		assertEquals(2, detectionThreads());
	}

	@Test
	public void silenceAndAStrayWhistleRingNothing() throws Exception {
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		// Two tone frames are fewer than the five in a row that DetectorThread needs. Each read of
		// 2048 bytes takes 2048 * 500 / 44100 = 23 ms, so the 1.5 s wait covers the tone and then
		// silence, and nothing rings.
		whistleFrames.set(2);
		Thread.sleep(1500);
		idle(Duration.ZERO);
		assertTrue(MainActivity.ring == null || !MainActivity.ring.isPlaying());
	}

	@Test
	public void powerOffEndsDetectionAndTheNotificationAndSavesTheState() throws Exception {
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Power on posts one notification, starts the recorder and the detector, and saves the
		// power flag.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(2, detectionThreads());
		assertTrue(options().getBoolean("power_on_var", false));

		click(main.get(), R.id.Power_Off);
		assertEquals(0, detectionThreads());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(context.getString(R.string.deactivated), ShadowToast.getTextOfLatestToast());
		assertFalse(options().getBoolean("power_on_var", true));
	}
}
