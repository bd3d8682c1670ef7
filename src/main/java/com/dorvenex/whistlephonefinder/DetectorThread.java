package com.dorvenex.whistlephonefinder;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

/**
 * Tests each new frame of the recorder with musicg's whistle detector and tells the listener once
 * for each held whistle.
 */
public class DetectorThread extends Thread {

	// Frames of about 23 ms that must pass in a row, so one stray frame is no whistle.
	private static final int WHISTLE_FRAMES = 5;

	private final RecorderThread recorder;
	private final WhistleApi whistleApi;
	private volatile boolean isDetecting = true;
	private OnSignalsDetectedListener onSignalsDetectedListener;

	public DetectorThread(RecorderThread recorder) {
		this.recorder = recorder;
		WaveHeader waveHeader = new WaveHeader();
		waveHeader.setChannels(RecorderThread.CHANNELS);
		waveHeader.setBitsPerSample(RecorderThread.BITS_PER_SAMPLE);
		waveHeader.setSampleRate(RecorderThread.SAMPLE_RATE);
		whistleApi = new WhistleApi(waveHeader);
	}

	public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {
		onSignalsDetectedListener = listener;
	}

	@Override
	public void run() {
		byte[] lastFrame = null;
		int whistleFrames = 0;
		while (isDetecting) {
			byte[] frame = recorder.getFrameBytes();
			// The recorder stores a new array for each frame, so the same reference means no new
			// frame yet. This includes null before the first frame, because lastFrame also starts
			// null.
			if (frame == lastFrame) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// An interrupt during the wait ends detection, just as stopDetection does.
					return;
				}
				continue;
			}
			lastFrame = frame;
			if (whistleApi.isWhistle(frame)) {
				whistleFrames++;
				// Testing == rather than >= fires once per held whistle, after 5 frames of 1024
				// samples at 44100 Hz, about 116 ms. Only a non-whistle frame re-arms it.
				if (whistleFrames == WHISTLE_FRAMES && onSignalsDetectedListener != null) {
					onSignalsDetectedListener.onWhistleDetected();
				}
			} else {
				whistleFrames = 0;
			}
		}
	}

	public void stopDetection() {
		isDetecting = false;
	}
}
