/*
 * Runs the app's torch code on its own blink threads against a shadowed Camera that logs each
 * flash mode set and the first release into a shared list. Broadcasts for battery level, call
 * state, SMS and boot go to the application, and the main looper is idled so receivers run before
 * the next step. Because blinking runs off the test thread, tests poll with waitFor, and
 * waitForEnd counts a sequence as finished once "released" follows an off mode. setUp clears the
 * static log and saves 50 ms on and off, so one blink takes about 100 ms.
 */
package com.elrovio.col;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.united.flashcallandsms.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/* The torch, driven by the services, the boot receiver and Test on/off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashEngineTest.TorchCamera.class)
public class FlashEngineTest {

	/* Records each flash mode set on the camera, and its release; fails to open while inUse. */
	@Implements(Camera.class)
	public static class TorchCamera extends ShadowCamera {
		/**
		 * Synchronized because blink threads add to it while the test thread reads and clears it;
		 * static because Robolectric creates the shadows itself, so tests reach the log through
		 * the class.
		 */
		static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Volatile so a value set by the test thread is seen by the blink thread that opens the
		 * camera.
		 */
		static volatile boolean inUse;

		@Implementation
		protected static Camera open() {
			if (inUse) {
				// Notification.run catches RuntimeException, so a failed open means no blink
				// rather than a thrown error.
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open();
		}

		@Implementation
		protected void setParameters(Camera.Parameters params) {
			super.setParameters(params);
			// Logged after the parameters are applied, so the list holds torch and off in the
			// order the blink thread set them.
			events.add(params.getFlashMode());
		}

		@Implementation
		protected void release() {
			// Camera.finalize() releases again: count the first release only
			if (!isReleased()) {
				events.add("released");
			}
			super.release();
		}
	}

	private Application app;
	private SharedPreferences pre;

	@Before
	public void setUp() {
		TorchCamera.events.clear();
		TorchCamera.inUse = false;
		app = RuntimeEnvironment.getApplication();
		pre = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
		// "battery" 50 sits between the 30 and 80 levels the tests send, so one level is below it
		// and the other above.
		pre.edit().putInt("sms_on", 50).putInt("sms_off", 50).putInt("battery", 50).commit();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before
		// this helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void battery(int level) {
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
	}

	private void callState(int state) {
		// The broadcast carries no state extra, so the state is set on the shadow TelephonyManager
		// first, where it can be read.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 polls 50 ms apart, about 5 s; the final assert makes a timeout fail the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static int torchCount() {
		return Collections.frequency(TorchCamera.events, Camera.Parameters.FLASH_MODE_TORCH);
	}

	/* The sequence ended with the torch off and the camera released. */
	private static void waitForEnd() throws InterruptedException {
		waitFor(() -> TorchCamera.events.contains("released"));
		List<String> events = TorchCamera.events;
		// run() sets off after every torch before it checks stopped again, so even a sequence cut
		// short by stop() has off just before the release.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, events.get(events.size() - 2));
	}

	@Test
	public void ringingCallBlinksUntilIdle() throws Exception {
		// A 300 ms off time makes the idle-then-ring below arrive while the thread still sleeps in
		// its last off period, which is the restart case.
		pre.edit().putInt("sms_off", 300).commit();
		Robolectric.buildService(Calling.class).create();
		battery(80);
		callState(TelephonyManager.CALL_STATE_RINGING);
		waitFor(() -> torchCount() >= 3);
		// a new ring while the last blink is still ending blinks again
		callState(TelephonyManager.CALL_STATE_IDLE);
		callState(TelephonyManager.CALL_STATE_RINGING);
		// The first sequence releases the camera and the restart starts a new one; clearing the
		// log afterwards lets the next wait see only the new sequence.
		waitFor(() -> TorchCamera.events.contains("released"));
		TorchCamera.events.clear();
		waitFor(() -> torchCount() >= 1);
		callState(TelephonyManager.CALL_STATE_IDLE);
		waitForEnd();
	}

	@Test
	public void callAndSmsDoNotBlinkBelowThresholdOrWithModeOff() throws Exception {
		Robolectric.buildService(Calling.class).create();
		Robolectric.buildService(Message.class).create();
		// Battery 30 is below the saved 50, so this ring blinks nothing; at 80, "silent" saved
		// false with the ringer set to silent blocks both the call and the SMS.
		battery(30);
		callState(TelephonyManager.CALL_STATE_RINGING);
		callState(TelephonyManager.CALL_STATE_IDLE);
		battery(80);
		pre.edit().putBoolean("silent", false).commit();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		callState(TelephonyManager.CALL_STATE_RINGING);
		send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		// A fixed wait is used because the absence of events cannot be polled for.
		Thread.sleep(300);
		assertTrue(TorchCamera.events.isEmpty());
	}

	@Test
	public void stoppedCallingServiceStopsBlinkingAndNoLongerReacts() throws Exception {
		ServiceController<Calling> calling = Robolectric.buildService(Calling.class).create();
		battery(80);
		callState(TelephonyManager.CALL_STATE_RINGING);
		waitFor(() -> torchCount() >= 1);
		// Destroying the service ends the blink in progress, and the later ring shows it no longer
		// reacts to calls.
		calling.destroy();
		waitForEnd();
		TorchCamera.events.clear();
		callState(TelephonyManager.CALL_STATE_IDLE);
		callState(TelephonyManager.CALL_STATE_RINGING);
		Thread.sleep(300);
		assertTrue(TorchCamera.events.isEmpty());
	}

	@Test
	public void smsBlinksSmsTimesOnce() throws Exception {
		// With sms_times 2, exactly two torch events are expected; the extra 300 ms after the end
		// checks that no third blink follows.
		pre.edit().putInt("sms_times", 2).commit();
		Robolectric.buildService(Message.class).create();
		battery(80);
		send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		waitForEnd();
		Thread.sleep(300);
		assertEquals(2, torchCount());

		// with the camera in use elsewhere, an SMS blinks nothing and does not crash the app
		List<Throwable> crashes = new ArrayList<>();
		// An uncaught exception on a blink thread lands in this list instead of going unnoticed.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		TorchCamera.inUse = true;
		send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		Thread.sleep(300);
		// Reset so this handler does not outlive the test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertTrue(crashes.isEmpty());
	}

	@Test
	public void bootStartsTheAllowedServices() {
		pre.edit().putBoolean("sms", false).commit();
		// A boot with "sms" off starts only Calling, the same rule the main screen uses.
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(Calling.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());

		// "flash_alert" off outweighs "call" and "sms" being on, so boot starts nothing.
		pre.edit().putBoolean("flash_alert", false).putBoolean("sms", true).commit();
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void testOnAndOffTurnTheTorchOnThenOffAndBackOrDestroyStopsIt() throws Exception {
		ColorAlerteActivity settings = Robolectric.buildActivity(ColorAlerteActivity.class).setup().get();
		// Test off with nothing running must do nothing harmful before Test on is pressed.
		settings.findViewById(R.id.tvTestOff).performClick();
		settings.findViewById(R.id.tvTestOn).performClick();
		// Waiting for a second torch means Test off stops a sequence that is already looping.
		waitFor(() -> torchCount() >= 2);
		settings.findViewById(R.id.tvTestOff).performClick();
		waitForEnd();

		// Back stops a running test flash and closes the screen
		TorchCamera.events.clear();
		settings.findViewById(R.id.tvTestOn).performClick();
		waitFor(() -> torchCount() >= 1);
		// btBack both stops the running test flash and finishes the screen.
		settings.findViewById(R.id.btBack).performClick();
		waitForEnd();
		assertTrue(settings.isFinishing());

		// a test flash left on ends when the screen is destroyed, as on a rotation
		ActivityController<ColorAlerteActivity> rotated = Robolectric.buildActivity(ColorAlerteActivity.class).setup();
		TorchCamera.events.clear();
		rotated.get().findViewById(R.id.tvTestOn).performClick();
		waitFor(() -> torchCount() >= 1);
		// Destroying the screen without finishing it first must still end the flash.
		rotated.destroy();
		waitForEnd();
	}
}
