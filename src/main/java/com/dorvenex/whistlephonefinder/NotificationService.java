package com.dorvenex.whistlephonefinder;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The notification listener that Options asks access for. The system binds it once access is
 * granted; each posted notification sends MainActivity the local "Msg" broadcast.
 */
public class NotificationService extends NotificationListenerService {

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing in this class sets the flag back to false.
		MyBoolean.isNotificationAccessEnabled = true;
		return super.onBind(intent);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// The broadcast carries no notification data and stays inside this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Msg"));
	}
}
