/*
 * Covers the set-password screen's checks, in the order it reports them, and the password check
 * between the main screen's power-off button and the end of detection. The second test writes the
 * option, its set flag and the number 1234 straight into the "options" preferences before launch.
 */
package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Setting and changing the password, and the password asked before powering off. */
public class PasswordTest extends AppTestBase {

	/**
	 * Passes only when the error line is visible and shows exactly the given string.
	 */
	static void assertShown(Activity activity, int viewId, int stringId) {
		TextView message = activity.findViewById(viewId);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(activity.getString(stringId), message.getText().toString());
	}

	@Test
	public void aNewPasswordIsSetAndAChangeAsksForTheCurrentOne() {
		launch(new Intent());
		ActivityController<Options> options = open(main, R.id.Password);
		ActivityController<Activity> setting = open(options, R.id.Set_Password);
		Activity screen = setting.get();
		// No password exists yet, so the wall view with the current-password field is gone.
		assertEquals(View.GONE, screen.findViewById(R.id.wall).getVisibility());
		// The errors come one at a time: an empty first field is reported on its own line, then
		// with "12" typed the empty second field, then "13" as a mismatch.
		click(screen, R.id.Continue);
		assertShown(screen, R.id.Enter_New_Password_Wrong, R.string.password_field_empty);
		type(screen, R.id.Enter_New_Password, "12");
		click(screen, R.id.Continue);
		assertShown(screen, R.id.ReEnter_New_Password_Wrong, R.string.password_field_empty);
		type(screen, R.id.ReEnter_New_Password, "13");
		click(screen, R.id.Continue);
		assertShown(screen, R.id.ReEnter_New_Password_Wrong, R.string.re_enter_new_password_wrong);
		// Matching entries set the password, show a toast and finish the screen.
		type(screen, R.id.ReEnter_New_Password, "12");
		click(screen, R.id.Continue);
		assertEquals(screen.getString(R.string.password_set), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		back(setting, options);

		screen = open(options, R.id.Set_Password).get();
		// Once a password exists the wall view shows, and a change must give the current one
		// first. New entries alone fail on the empty current field, "99" is reported as wrong, and
		// "12" succeeds.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.wall).getVisibility());
		type(screen, R.id.Enter_New_Password, "34");
		type(screen, R.id.ReEnter_New_Password, "34");
		click(screen, R.id.Continue);
		assertShown(screen, R.id.Current_Password_Wrong, R.string.password_field_empty);
		type(screen, R.id.Enter_Current_Password, "99");
		click(screen, R.id.Continue);
		assertShown(screen, R.id.Current_Password_Wrong, R.string.current_password_wrong);
		type(screen, R.id.Enter_Current_Password, "12");
		click(screen, R.id.Continue);
		assertEquals(screen.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void powerOffAsksForTheSetPassword() throws Exception {
		// Saved before launch, so the main screen starts with the password option on and 1234
		// stored as the password.
		options().edit().putBoolean("option_password_key", true).putBoolean("set_password_boolean", true)
			.putInt("app_password", 1234).commit();
		launch(new Intent());
		click(main.get(), R.id.Power_On);

		ActivityController<Activity> check = open(main, R.id.Power_Off);
		// An empty entry and two wrong ones each keep the check screen open with an error; the
		// eleven-digit entry is larger than any int.
		click(check.get(), R.id.Password_Continue);
		assertShown(check.get(), R.id.Password_Wrong, R.string.password_field_empty);
		for (String wrong : new String[] {"4321", "12345678901"}) {
			type(check.get(), R.id.Enter_Password, wrong);
			click(check.get(), R.id.Password_Continue);
			assertShown(check.get(), R.id.Password_Wrong, R.string.current_password_wrong);
		}
		// Cancel changes nothing: the power-off button is still shown and both threads keep
		// running.
		click(check.get(), R.id.Password_Cancel);
		back(check, main);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.Power_Off).getVisibility());
		assertEquals(2, detectionThreads());

		check = open(main, R.id.Power_Off);
		// The right password powers off, so the saved power flag turns false and both threads end.
		type(check.get(), R.id.Enter_Password, "1234");
		click(check.get(), R.id.Password_Continue);
		back(check, main);
		assertFalse(options().getBoolean("power_on_var", true));
		assertEquals(0, detectionThreads());
	}
}
