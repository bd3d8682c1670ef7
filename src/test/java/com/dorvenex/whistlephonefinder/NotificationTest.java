/*
 * Checks the notification option from access to effect. With no access yet, tapping the icon opens
 * the system's notification-listener settings. Binding NotificationService then marks access as
 * granted and the option turns on. After that, a posted notification silences the ring and stops
 * both detection threads for a few seconds.
 */
package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The notification option: access to the listener, then notifications pause detection. */
public class NotificationTest extends AppTestBase {

	@Test
	public void theOptionTurnsOnWithAccessAndANotificationPausesDetection() throws Exception {
		launch(new Intent());
		ActivityController<Options> option = open(main, R.id.Notification);
		click(option.get(), R.id.Option_Icon);
		// Access is not granted yet, so the icon only sends the user to the listener settings and
		// the option screen stays open.
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(option.get()).getNextStartedActivity().getAction());
		option.pause().stop();
		// Binding sets MyBoolean.isNotificationAccessEnabled, as the system does once access is
		// given; only after this does resuming the option screen finish it.
		NotificationService listener = Robolectric.buildService(NotificationService.class,
			new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
		option.restart().resume();
		assertTrue(option.get().isFinishing());
		back(option, main);
		assertEquals(R.drawable.custom_notification_on, icon(main.get(), R.id.Notification));

		click(main.get(), R.id.Power_On);
		// The whistle callback is called directly so that the ring starts without waiting for
		// microphone frames.
		main.get().onWhistleDetected();
		listener.onNotificationPosted(new StatusBarNotification(context.getPackageName(), null, 1, null,
			Process.myUid(), Process.myPid(), new Notification(), Process.myUserHandle(), null, 0));
		idle(Duration.ofMillis(100));
		assertFalse(MainActivity.ring.isPlaying());
		assertEquals(0, detectionThreads());
		// The pause is timed: no threads run 100 ms after the notification, and both the recorder
		// and the detector are running again within five more seconds.
		idle(Duration.ofSeconds(5));
		assertEquals(2, detectionThreads());
	}
}
