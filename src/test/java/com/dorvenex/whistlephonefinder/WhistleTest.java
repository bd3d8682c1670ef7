package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WhistleTest extends AppTestBase {

	@Test
	public void aHeldWhistleAfterPowerOnRingsAndShowsTheHead() throws Exception {
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		assertEquals(2, detectionThreads());
		whistling = true;
		assertTrue(rings());
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		idle(Duration.ofSeconds(1));
		Intent head = shadowOf(context).getNextStartedService();
		assertEquals(MyHeadService.class.getName(), head.getComponent().getClassName());
	}
}
