package com.dorvenex.whistlephonefinder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone as 16-bit mono PCM at 44100 Hz while it runs and keeps the latest frame
 * for DetectorThread.
 */
public class RecorderThread extends Thread {

	public static final int SAMPLE_RATE = 44100;
	public static final int BITS_PER_SAMPLE = 16;
	public static final int CHANNELS = 1;
	// 1024 samples: the whistle detector needs a power of two.
	private static final int FRAME_BYTE_SIZE = 2048;

	private volatile boolean isRecording = true;
	private volatile byte[] frameBytes;

	@Override
	public void run() {
		// The buffer always holds at least one whole frame. A negative error code from
		// getMinBufferSize also falls back to 2048.
		int bufferSize = Math.max(FRAME_BYTE_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			audioRecord.startRecording();
			while (isRecording) {
				// A new array each time: DetectorThread spots a new frame by reference, and a
				// reused array would change while it is tested.
				byte[] frame = new byte[FRAME_BYTE_SIZE];
				// Short reads are dropped, so the detector only sees whole 2048-byte frames.
				if (audioRecord.read(frame, 0, FRAME_BYTE_SIZE) == FRAME_BYTE_SIZE) {
					frameBytes = frame;
				}
			}
			audioRecord.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This sits outside the try, so the recorder is released after a failure too.
		audioRecord.release();
	}

	/**
	 * The latest whole frame, or null before the first one.
	 */
	public byte[] getFrameBytes() {
		return frameBytes;
	}

	/**
	 * Ends the recording loop, which then stops and releases the recorder.
	 */
	public void stopRecording() {
		isRecording = false;
	}
}
