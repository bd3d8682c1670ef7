package com.dorvenex.whistlephonefinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The app's launcher: shows the splash image for a moment, then opens MainActivity.
 */
public class Splash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// After 1500 ms. finish() takes Splash off the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// MainActivity is reached by this action, so its manifest entry must declare it.
				startActivity(new Intent("com.dorvenex.whistlephonefinder.MainActivity"));
				finish();
			}
		}, 1500);
	}
}
