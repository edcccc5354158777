/*
 * Background service that listens for incoming SMS and battery broadcasts. When an SMS arrives, it
 * checks the current ringer mode against the normal, silent and vibrate preferences. On a match,
 * startThread runs the Notification task, which is built from the stored on, off and repeat
 * settings. It also checks that the last reported battery level is above the stored "battery"
 * threshold. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.elrovio.col;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

public class Message extends Service {

	private Notification nf;
	private int battery;
	/**
	 * This is assigned only inside the receiver, so the preference getters below work only after a
	 * broadcast has been received.
	 */
	private static SharedPreferences pre;

	public int getBattery() {
		return pre.getInt("battery", 0);
	}

	public void startThread() {
		// The first call builds the task once and runs it on a new thread. Later calls restart the
		// same instance only when it is not running. Example: with battery at 40 and a threshold
		// of 15, it runs; with the default threshold of 0, any level above 0 passes.
		if (nf == null) {
			nf = new Notification(getSmsOn(), getSmsOff(), getSmsTimes());
			if (battery > getBattery()) {
				Thread thread = new Thread(nf);
				thread.start();
			}
		} else {
			if (nf != null && !nf.isRunning()) {
				if (battery > getBattery()) {
					nf.start();
				}
			}
		}
	}

	public boolean isNormalMode() {
		return pre.getBoolean("nomal", true);
	}

	public boolean isSilentMode() {
		return pre.getBoolean("silent", true);
	}

	public boolean isVibrateMode() {
		return pre.getBoolean("vibrate", true);
	}

	public int getSmsOff() {
		return pre.getInt("sms_off", 500);
	}

	public int getSmsOn() {
		return pre.getInt("sms_on", 500);
	}

	public int getSmsTimes() {
		return pre.getInt("sms_times", 3);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Receiver
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				// The preferences are reopened on each broadcast with MODE_MULTI_PROCESS, so
				// values the activity wrote since the last event are read again.
				pre = getSharedPreferences("data1",
						Activity.MODE_MULTI_PROCESS);

				String action = intent.getAction();
				if (action == Intent.ACTION_BATTERY_CHANGED) {
					battery = intent.getIntExtra(
							BatteryManager.EXTRA_LEVEL, 0);
				}

				if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
					AudioManager audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					// A phone is in only one ringer mode at a time, so at most one of these three
					// branches calls startThread for each SMS.
					if (isNormalMode() && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						startThread();
					}
					if (isSilentMode() && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
						startThread();
					}
					if (isVibrateMode() && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
						startThread();
					}
				}
			}

		}
	};

	// Register receiver
	@Override
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(receiver, intentFilter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
