/*
 * A background service that watches phone-state and battery broadcasts through one receiver
 * registered in onCreate and removed in onDestroy. Battery broadcasts store the current level.
 * When the phone rings, the preference for the current ringer mode is checked, and startThread
 * creates or restarts a Notification runner with on/off lengths from the "data1" preferences, but
 * only while the level is above a stored threshold. The idle and off-hook states, and onDestroy,
 * stop the runner. pre is reassigned at the start of every handled broadcast, before any getter
 * here runs.
 */
package com.elrovio.col;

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
import android.telephony.TelephonyManager;

public class Calling extends Service {
	private Notification nf;
	/**
	 * Stays 0 until a battery broadcast arrives. ACTION_BATTERY_CHANGED is sticky, so registering
	 * usually delivers the current level at once.
	 */
	private int mBattery;
	private int smsOn, smsOff;
	private static SharedPreferences pre;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On API 11 and below every broadcast is ignored.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				pre = Calling.this.getSharedPreferences(
						"data1",
						Context.MODE_MULTI_PROCESS);
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				String intentAction = intent.getAction();

				if (intentAction == Intent.ACTION_BATTERY_CHANGED) {
					mBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				}
				if (intentAction.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
					TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// The call state is read from TelephonyManager, not from the intent extras.
					final int callState = telephony.getCallState();
					switch (callState) {
					case TelephonyManager.CALL_STATE_IDLE: {
						if (nf != null) {
							nf.stop();
						}
						break;
					}
					case TelephonyManager.CALL_STATE_OFFHOOK: {
						if (nf != null) {
							nf.stop();
						}
						break;
					}
					case TelephonyManager.CALL_STATE_RINGING: {
						// Chế độ im lặng
						if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
							if (isSilentMode()) {
								startThread();
							}
						}
						// Chế độ rung
						else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
							if (isVibrateMode()) {
								startThread();
							}
						}
						// Chế độ bình thường
						else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
							if (isNormalMode()) {
								startThread();
							}
						}
						break;
					}

					default:
						break;
					}
				}
			}
		}
	};
	
	private void startThread() {
		if (nf == null) {
			// The first ring always creates the runner, but its thread starts only above the
			// threshold. With threshold 20 and level 15 it stays idle, and a later ring at level
			// 25 reaches the else branch and calls nf.start().
			nf = new Notification(getCallOn(), getCallOff(), 0);
			if (mBattery > getBattery()) {
				Thread thread = new Thread(nf);
				thread.start();
			}
		} else {
			// nếu cờ flash đang tắt thì bật lên
			if (nf != null && !nf.isRunning() && mBattery > getBattery()) {
				nf.start();
			}
		}

	}
	
	public int getBattery(){
		// The threshold is written by the activity's percent dialog. The comparisons above are
		// strict, so with the default 0 a level of 0 never starts anything.
		return pre.getInt("battery", 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		theFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(receiver, theFilter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (nf != null) {
			nf.stop();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public int getCallOn()
	{
		smsOn = pre.getInt("sms_on",500);
		return smsOn;
	}
	public int getCallOff()
	{
		smsOff = pre.getInt("sms_off",500);
		return smsOff;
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
	

}
