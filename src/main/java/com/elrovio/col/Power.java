/*
 * Restarts the alert services from a broadcast. It reads the same "data1" flags and defaults as
 * the activity, so with no saved values both the Calling and Message services are started.
 */
package com.elrovio.col;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class Power extends BroadcastReceiver {
	private static SharedPreferences pre;

	@Override
	public void onReceive(Context context, Intent intent) {
		// MODE_MULTI_PROCESS exists only from Honeycomb on; older versions fall back to
		// MODE_PRIVATE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			pre = context.getSharedPreferences("data1",
					Activity.MODE_MULTI_PROCESS);
		} else {
			pre = context.getSharedPreferences("data1", Activity.MODE_PRIVATE);
		}

		if (pre.getBoolean("flash_alert", true)) {

			if (pre.getBoolean("call", true)) {
				context.startService(new Intent(context, Calling.class));
			}

			if (pre.getBoolean("sms", true)) {
				context.startService(new Intent(context, Message.class));
			}

		}
	}

}
