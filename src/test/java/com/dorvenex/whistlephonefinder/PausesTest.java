/*
 * Checks how detection reacts to what happens around it. A ringing call stops the ring and both
 * threads until the call state is idle again. With the screen option on, detection runs only
 * between the screen-off and screen-on broadcasts. The back key goes home without stopping
 * anything.
 */
package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import java.time.Duration;
import org.junit.Test;

/** What pauses detection: calls and the screen; and what does not: the back key. */
public class PausesTest extends AppTestBase {

	@Test
	public void aRingingCallPausesTheRingAndDetectionUntilIdle() throws Exception {
		// Saved before launch, so the main screen reads the call option as on when it starts.
		options().edit().putBoolean("option_call_key", true).commit();
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		main.get().onWhistleDetected();
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The call state is set through Robolectric's telephony shadow, and 50 ms of main-looper
		// time is enough for the ring to stop and both threads to end.
		idle(Duration.ofMillis(50));
		assertFalse(MainActivity.ring.isPlaying());
		assertEquals(0, detectionThreads());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(Duration.ofMillis(50));
		assertEquals(2, detectionThreads());
	}

	@Test
	public void withTheScreenOptionDetectionRunsOnlyWhileTheScreenIsOff() throws Exception {
		options().edit().putBoolean("option_screen_key", true).commit();
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		// Three seconds after power on, with the screen counted as on, no threads run and exactly
		// one receiver listens for screen-on.
		idle(Duration.ofSeconds(3));
		assertEquals(1, shadowOf(context).getRegisteredReceivers().stream()
			.filter(receiver -> receiver.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)).count());
		assertEquals(0, detectionThreads());
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(Duration.ZERO);
		assertEquals(2, detectionThreads());
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(Duration.ZERO);
		assertEquals(0, detectionThreads());
	}

	@Test
	public void theBackKeyGoesHomeAndDetectionGoesOn() throws Exception {
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		// onKeyDown handles back by starting the home screen rather than finishing, and both
		// threads keep running.
		assertTrue(main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(main.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(2, detectionThreads());
	}
}
