/*
 * Checks how the app starts. Splash opens the main screen with the saved options already shown. A
 * screen-option change made while powered on relaunches the app, and it comes back powered on.
 */
package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import org.junit.Test;

/** The app's start: Splash opens the main screen, and relaunches after a change. */
public class SplashTest extends AppTestBase {

	@Test
	public void launchingSplashOpensTheMainScreenWithTheSavedOptions() {
		// Repeat and call are saved as on and screen is left off, so the icons show both states.
		options().edit().putBoolean("option_repeat_key", true).putBoolean("option_call_key", true).commit();
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.Power_On).getVisibility());
		assertEquals(R.drawable.custom_repeat_on, icon(main.get(), R.id.Repeat_Song));
		assertEquals(R.drawable.custom_call_on, icon(main.get(), R.id.Call));
		assertEquals(R.drawable.custom_screen, icon(main.get(), R.id.Screen));
		assertFullHeight(main.get(), R.id.Power_On, R.id.Reset);
	}

	@Test
	public void aScreenOptionChangeWhilePoweredOnRelaunchesPoweredOn() throws Exception {
		launch(new Intent());
		click(main.get(), R.id.Power_On);
		toggle(R.id.Screen);
		// The change saves a restart flag. relaunch then resets the process state and starts the
		// scheduled Splash intent, after which power-off is shown and the saved power flag is
		// still true.
		assertTrue(options().getBoolean("restart_configuration", false));

		relaunch();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.Power_Off).getVisibility());
		assertEquals(R.drawable.custom_screen_on, icon(main.get(), R.id.Screen));
		assertTrue(options().getBoolean("power_on_var", false));
	}
}
