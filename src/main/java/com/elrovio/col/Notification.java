package com.elrovio.col;

import android.hardware.Camera;

/* Blinks the camera's torch: on for timeOn ms, off for timeOff ms,
 * times times, or until stop() when times is 0. */
public class Notification implements Runnable {
	private volatile int timeOn, timeOff;
	private int times;
	private volatile boolean running, stopped;
	private boolean restart;

	public Notification(int timeOn, int timeOff, int times) {
		this.timeOn = timeOn;
		this.timeOff = timeOff;
		this.times = times;
	}

	@Override
	public void run() {
		// one blink sequence at a time
		synchronized (this) {
			if (running) {
				return;
			}
			running = true;
		}
		Camera camera = null;
		try {
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			camera.startPreview();
			// A times of 0 repeats until stop(). The stopped flag is read once per on/off pair, so
			// a sequence ends up to timeOn + timeOff ms after stop().
			for (int i = 0; !stopped && (times == 0 || i < times); i++) {
				setFlashMode(camera, params, Camera.Parameters.FLASH_MODE_TORCH);
				Thread.sleep(timeOn);
				setFlashMode(camera, params, Camera.Parameters.FLASH_MODE_OFF);
				Thread.sleep(timeOff);
			}
		} catch (InterruptedException | RuntimeException e) {
			// no camera, or another app holds it: no blink
		} finally {
			// The camera is null here when Camera.open() threw.
			if (camera != null) {
				camera.release();
			}
			// start() takes the same lock. So a start() during the ending either sees running
			// false and starts a thread, or sets restart, which this block then picks up.
			synchronized (this) {
				running = false;
				if (restart) {
					restart = false;
					start();
				}
			}
		}
	}

	private void setFlashMode(Camera camera, Camera.Parameters params, String mode) {
		params.setFlashMode(mode);
		camera.setParameters(params);
	}

	public synchronized void start() {
		if (!running) {
			stopped = false;
			new Thread(this).start();
		} else if (stopped) {
			// still ending after stop(): run again once it has ended
			restart = true;
		}
	}

	public synchronized void stop() {
		stopped = true;
		restart = false;
	}

	// false once stop() is called, while the last blink is still ending
	public boolean isRunning() {
		return running && !stopped;
	}

	public void setTimeOn(int timeOn) {
		this.timeOn = timeOn;
	}

	public void setTimeOff(int timeOff) {
		this.timeOff = timeOff;
	}
}
