package com.elrovio.col;

import android.hardware.Camera;

/* Blinks the camera's torch: on for timeOn ms, off for timeOff ms,
 * times times, or until stop() when times is 0. */
public class Notification implements Runnable {
	private volatile int timeOn, timeOff;
	private int times;
	private volatile boolean running, stopped;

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
			for (int i = 0; !stopped && (times == 0 || i < times); i++) {
				setFlashMode(camera, params, Camera.Parameters.FLASH_MODE_TORCH);
				Thread.sleep(timeOn);
				setFlashMode(camera, params, Camera.Parameters.FLASH_MODE_OFF);
				Thread.sleep(timeOff);
			}
		} catch (InterruptedException e) {
		} finally {
			if (camera != null) {
				camera.release();
			}
			running = false;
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
		}
	}

	public void stop() {
		stopped = true;
	}

	public boolean isRunning() {
		return running;
	}

	public void set_timeon(int timeOn) {
		this.timeOn = timeOn;
	}

	public void set_timeoff(int timeOff) {
		this.timeOff = timeOff;
	}
}
