package com.dorvenex.whistlephonefinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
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

	/** How many more frames the microphone hears a 2 kHz whistle in before silence. */
	static final AtomicInteger whistleFrames = new AtomicInteger();

	/** MyBoolean as a new process first loads it. */
	static Map<Field, Object> startState;

	Application context;
	ActivityController<MainActivity> main;

	@Before
	public void newProcess() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Starts each test in silence, so no whistle carries over.
		whistleFrames.set(0);
		// Every sound reports 600000 ms, ten minutes, with no preparation delay, so a ring keeps
		// playing through a test.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Paces reads like a microphone: size/2 samples at 44100 Hz, so 2048 bytes
					// take about 23 ms.
					Thread.sleep(size * 500L / RecorderThread.SAMPLE_RATE);
				} catch (InterruptedException e) {
					// A zero-length read is dropped by RecorderThread as a short frame.
					return 0;
				}
				// Each frame read uses up one whistle frame, never going below 0.
				// Integer.MAX_VALUE therefore whistles for the whole test.
				boolean whistle = whistleFrames.getAndUpdate(frames -> Math.max(0, frames - 1)) > 0;
				for (int i = 0; i + 1 < size; i += 2) {
					// The sample index is i/2. A 2000 Hz sine at amplitude 12000 has about 22
					// samples per period.
					short sample = whistle ? (short) (12000 * Math.sin(2 * Math.PI * 2000 * i / 2 / RecorderThread.SAMPLE_RATE)) : 0;
					// 16-bit PCM, low byte first.
					data[offset + i] = (byte) sample;
					data[offset + i + 1] = (byte) (sample >> 8);
				}
				return size;
			}
		});
		// Also runs before a test, so state left by an earlier test class does not leak in.
		killProcess();
	}

	@After
	public void endThreads() throws Exception {
		killProcess();
	}

	/** What a new process starts with: no detection threads, and static state as first loaded. */
	void killProcess() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RecorderThread) ((RecorderThread) thread).stopRecording();
			if (thread instanceof DetectorThread) ((DetectorThread) thread).stopDetection();
		}
		// Every stopped thread must end within the 1 s join, or the test fails here.
		assertEquals(0, detectionThreads());
		// Captured on the first call, before any test has changed MyBoolean. Later calls restore
		// it.
		if (startState == null) {
			startState = new HashMap<>();
			for (Field field : MyBoolean.class.getFields()) startState.put(field, field.get(null));
		}
		for (Map.Entry<Field, Object> field : startState.entrySet()) field.getKey().set(null, field.getValue());
		MainActivity.ring = null;
		// Drops the LocalBroadcastManager singleton, so receivers of the ended process get no
		// later broadcasts.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
	}

	/** Launches the app through Splash and returns the main screen that it opens. */
	ActivityController<MainActivity> launch(Intent splashIntent) {
		Activity splash = Robolectric.buildActivity(Splash.class, splashIntent).setup().get();
		// Two seconds is past Splash's 1500 ms delay.
		idle(Duration.ofSeconds(2));
		main = next(splash);
		return main;
	}

	/** Takes the intent of the next alarm that MainActivity scheduled to relaunch the app. */
	Intent scheduledRelaunch() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
	}

	/** Relaunches the app as MainActivity's alarm does after the process ended. */
	ActivityController<MainActivity> relaunch() throws Exception {
		// The alarm intent is read before the kill, because killProcess does not clear alarms but
		// the relaunch must see only what a new process would.
		Intent splashIntent = scheduledRelaunch();
		killProcess();
		return launch(splashIntent);
	}

	/** Builds the screen that the last started intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	<T extends Activity> ActivityController<T> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Resolving through the package manager lets implicit intents, such as Splash's action,
		// reach the declared activity.
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(info.activityInfo.name), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks a view of a screen and opens the screen that it starts. */
	<T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, int viewId) {
		click(from.get(), viewId);
		// The clicked screen is paused and stopped before the next is built, as when a new screen
		// covers it.
		from.pause().stop();
		return next(from.get());
	}

	/** Leaves a finished screen and resumes the one under it, in Android's order. */
	static void back(ActivityController<? extends Activity> screen, ActivityController<? extends Activity> under) {
		// Android's order: pause the top, resume the one below, then stop and destroy the top. The
		// idle runs work they posted.
		screen.pause();
		under.restart().resume();
		screen.stop().destroy();
		idle(Duration.ZERO);
	}

	/** Opens an option from the main screen, taps its icon and comes back. */
	void toggle(int viewId) {
		ActivityController<Options> options = open(main, viewId);
		click(options.get(), R.id.Option_Icon);
		back(options, main);
	}

	static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
	}

	static int icon(Activity activity, int viewId) {
		return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	/** Asserts that each view is laid out as high as the image or text that it shows. */
	static void assertFullHeight(Activity activity, int... viewIds) {
		for (int id : viewIds) {
			View view = activity.findViewById(id);
			// Any view that is not an ImageView must be a TextView that has been laid out.
			int content = view instanceof ImageView ? ((ImageView) view).getDrawable().getIntrinsicHeight() : ((TextView) view).getLayout().getHeight();
			assertEquals(content + view.getPaddingTop() + view.getPaddingBottom(), view.getHeight());
		}
	}

	static void type(Activity activity, int viewId, String text) {
		((EditText) activity.findViewById(viewId)).setText(text);
	}

	SharedPreferences options() {
		return context.getSharedPreferences("options", Context.MODE_PRIVATE);
	}

	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Waits up to five seconds for the detector to ring. */
	static boolean rings() throws InterruptedException {
		// 250 rounds of 20 ms is 5 s.
		for (int i = 0; i < 250; i++) {
			// Runs the main looper so the ring that the detector posted can start.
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
				// Waits up to 1 s per thread, so only threads that outlive the join are counted.
				thread.join(1000);
				if (thread.isAlive()) running++;
			}
		}
		return running;
	}
}
