package com.dorvenex.whistlephonefinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Runs the app as it joins itself: screens are built from the intents that the code starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** What the microphone hears: a steady 2 kHz tone while true, silence otherwise. */
	static volatile boolean whistling;

	Application context;
	ActivityController<MainActivity> main;

	@Before
	public void newProcess() throws Exception {
		context = RuntimeEnvironment.getApplication();
		whistling = false;
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size * 500L / RecorderThread.SAMPLE_RATE);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i + 1 < size; i += 2) {
					short sample = whistling ? (short) (12000 * Math.sin(2 * Math.PI * 2000 * i / 2 / RecorderThread.SAMPLE_RATE)) : 0;
					data[offset + i] = (byte) sample;
					data[offset + i + 1] = (byte) (sample >> 8);
				}
				return size;
			}
		});
		killProcess();
	}

	@After
	public void endThreads() throws Exception {
		killProcess();
	}

	/** What a new process starts with: the threads end and the static state is at its start. */
	void killProcess() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RecorderThread) ((RecorderThread) thread).stopRecording();
			if (thread instanceof DetectorThread) ((DetectorThread) thread).stopDetection();
			thread.join(2000);
		}
		for (Field field : MyBoolean.class.getFields()) {
			field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
		}
		MyBoolean.returnSongName = true;
		MainActivity.ring = null;
	}

	/** Launches the app through Splash and returns the main screen that it opens. */
	ActivityController<MainActivity> launch(Intent splashIntent) {
		Activity splash = Robolectric.buildActivity(Splash.class, splashIntent).setup().get();
		idle(Duration.ofSeconds(2));
		main = next(splash);
		return main;
	}

	/** Relaunches the app as MainActivity's alarm does after the process ended. */
	ActivityController<MainActivity> relaunch() throws Exception {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent splashIntent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		killProcess();
		return launch(splashIntent);
	}

	/** Builds the screen that the last started intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	<T extends Activity> ActivityController<T> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(info.activityInfo.name), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks a view of the main screen and opens the screen that it starts. */
	<T extends Activity> ActivityController<T> open(int viewId) {
		click(main.get(), viewId);
		main.pause().stop();
		return next(main.get());
	}

	/** Leaves a finished screen and resumes the main screen, in Android's order. */
	void back(ActivityController<? extends Activity> screen) {
		screen.pause();
		main.restart().resume();
		screen.stop().destroy();
		idle(Duration.ZERO);
	}

	static void click(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		view.performClick();
	}

	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Waits up to five seconds for the detector to ring. */
	static boolean rings() throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			idle(Duration.ZERO);
			if (MainActivity.ring != null && MainActivity.ring.isPlaying()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** How many detection threads still run once a stopped one has had time to end. */
	static int detectionThreads() throws InterruptedException {
		int running = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RecorderThread || thread instanceof DetectorThread) {
				thread.join(300);
				if (thread.isAlive()) running++;
			}
		}
		return running;
	}
}
