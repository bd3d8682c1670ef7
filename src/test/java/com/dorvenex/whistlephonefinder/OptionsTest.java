/*
 * Drives the options screens as a user would. Each one is opened from its main-screen icon through
 * AppTestBase's open, toggle and back helpers. The tests then assert the toasts, the main-screen
 * icons, the saved "options" preferences and the relaunch alarm that some changes schedule.
 */
package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The options screen, opened from the main screen's icons. */
public class OptionsTest extends AppTestBase {

	/**
	 * Reads the next alarm that was scheduled and checks that its intent names Splash as the
	 * screen to start.
	 */
	void assertRelaunchesThroughSplash() {
		assertEquals(Splash.class.getName(), scheduledRelaunch().getComponent().getClassName());
	}

	@Test
	public void eachToggleSaysSoAndTheMainIconFollows() {
		launch(new Intent());
		// Each row holds a view id, the toast it should show and the main icon it should leave.
		// Repeat appears twice, so its last row checks turning it off. After the loop repeat is
		// off, while headphone, screen and call stay on.
		int[][] toggles = {
			{R.id.Repeat_Song, R.string.repeat_activated, R.drawable.custom_repeat_on},
			{R.id.HeadPhone, R.string.headphone_activated, R.drawable.custom_headphone_on},
			{R.id.Screen, R.string.screen_activated, R.drawable.custom_screen_on},
			{R.id.Call, R.string.call_activated, R.drawable.custom_call_on},
			{R.id.Repeat_Song, R.string.repeat_deactivated, R.drawable.custom_repeat}};
		for (int[] toggle : toggles) {
			toggle(toggle[0]);
			assertTrue(ShadowToast.showedToast(context.getString(toggle[1])));
			assertEquals(toggle[2], icon(main.get(), toggle[0]));
			// Only the screen and call options are expected to schedule a relaunch.
			if (toggle[0] == R.id.Screen || toggle[0] == R.id.Call) assertRelaunchesThroughSplash();
		}
		assertTrue(options().getBoolean("option_call_key", false));

		// Turning repeat on again makes the next ring loop; the ring is started through
		// onWhistleDetected rather than through tone frames.
		toggle(R.id.Repeat_Song);
		main.get().onWhistleDetected();
		idle(Duration.ZERO);
		assertTrue(MainActivity.ring.isLooping());
	}

	@Test
	public void thePasswordOptionNeedsAPasswordThatThenGuardsTurningOffAndReset() {
		launch(new Intent());
		ActivityController<Options> password = open(main, R.id.Password);
		assertFullHeight(password.get(), R.id.Option_Icon, R.id.Option_Title, R.id.Option_Content, R.id.Set_Password);
		// With no password set, the icon only shows a toast asking for one and the screen does not
		// finish.
		click(password.get(), R.id.Option_Icon);
		assertEquals(context.getString(R.string.set_password_message), ShadowToast.getTextOfLatestToast());
		assertFalse(password.get().isFinishing());

		ActivityController<Activity> setting = open(password, R.id.Set_Password);
		type(setting.get(), R.id.Enter_New_Password, "1234");
		type(setting.get(), R.id.ReEnter_New_Password, "1234");
		click(setting.get(), R.id.Continue);
		back(setting, password);
		assertEquals(context.getString(R.string.change_password), ((Button) password.get().findViewById(R.id.Set_Password)).getText().toString());
		// Once the password is set, the same icon turns the option on, and the main icon follows
		// after going back.
		click(password.get(), R.id.Option_Icon);
		back(password, main);
		assertEquals(R.drawable.custom_password_on, icon(main.get(), R.id.Password));

		password = open(main, R.id.Password);
		// Turning the option off needs the password: the icon opens a check screen, and a correct
		// entry finishes the option screen.
		enterPassword(open(password, R.id.Option_Icon), password);
		back(password, main);
		assertEquals(R.drawable.custom_password, icon(main.get(), R.id.Password));

		// With the option on again, reset is guarded too; after the password it clears every saved
		// option and schedules a relaunch through Splash.
		toggle(R.id.Password);
		assertTrue(options().getBoolean("option_password_key", false));
		ActivityController<Options> reset = open(main, R.id.Reset);
		enterPassword(open(reset, R.id.Option_Icon), reset);
		back(reset, main);
		assertTrue(options().getAll().isEmpty());
		assertRelaunchesThroughSplash();
		assertFalse(open(main, R.id.Password).get().isFinishing());
	}

	/**
	 * Types the password set earlier in the test, continues, returns to the options screen and
	 * expects that screen to be finishing.
	 */
	static void enterPassword(ActivityController<Activity> check, ActivityController<Options> options) {
		type(check.get(), R.id.Enter_Password, "1234");
		click(check.get(), R.id.Password_Continue);
		back(check, options);
		assertTrue(options.get().isFinishing());
	}
}
