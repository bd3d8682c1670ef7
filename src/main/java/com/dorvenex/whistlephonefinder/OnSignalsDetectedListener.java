/*
 * Callback contract with one method, called when a whistle is detected.
 */
package com.dorvenex.whistlephonefinder;

public interface OnSignalsDetectedListener {
	public void onWhistleDetected();
}
